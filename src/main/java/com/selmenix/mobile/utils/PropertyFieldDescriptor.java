/*
 * Describes one field-backed property and reads or writes it on a target, through its public
 * getter or setter when found and the field itself otherwise.
 */
package com.selmenix.mobile.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 属性描述: 名称, 类型, 以及读写方式(优先 getter/setter, 否则字段本身).
 * 
 */
public class PropertyFieldDescriptor {
	private String propertyName;
	private Class propertyType;
	private Field field;
	private Method getter;
	private Method setter;

	public PropertyFieldDescriptor(Field field, Method getter, Method setter) {
		this.propertyName = field.getName();
		this.propertyType = field.getType();
		this.field = field;
		this.getter = getter;
		this.setter = setter;
		// The field is opened only when an accessor is missing, because that side then reads or
		// writes the field directly; e.g. a private field with only a getter is set through the
		// field.
		if (getter == null || setter == null) {
			field.setAccessible(true);
		}
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Class getPropertyType() {
		return propertyType;
	}

	/**
	 * 读取属性值, 失败时返回null.
	 */
	public Object get(Object target) {
		try {
			// Any failure, including a wrong target or an exception inside the getter, returns
			// null, which can't be told from a null value.
			return getter != null ? getter.invoke(target) : field.get(target);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 写入属性值, 类型不符的值先转换为属性类型.
	 */
	public void set(Object target, Object value) throws Exception {
		// null passes unconverted; other types go through ConvertUtils, and so does an Integer for
		// an int property, since Class.isInstance is false for primitive types.
		if (value != null && !propertyType.isInstance(value)) {
			value = ConvertUtils.convertTo(value, propertyType);
		}
		if (setter != null) {
			// Exceptions from the setter or field write reach the caller, unlike in get.
			setter.invoke(target, value);
		} else {
			field.set(target, value);
		}
	}
}
