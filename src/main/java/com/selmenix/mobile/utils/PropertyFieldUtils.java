/*
 * Builds property descriptors for a class by reflection and uses them to read or write properties
 * by name. The constructor walks from the class up to but not including Object, turns each
 * instance field into a PropertyFieldDescriptor with any public get/is getter and exactly-typed
 * setter, and puts superclass fields first. The object constructor binds a target for
 * setPropertyField; the static helpers rebuild descriptors on every call.
 */
package com.selmenix.mobile.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射读写对象属性的工具类. 属性为类(含父类)中声明的非静态, 非transient字段, 按声明顺序排列.
 * 
 */
public class PropertyFieldUtils {
	private Object target;
	private PropertyFieldDescriptor[] descriptors;

	public PropertyFieldUtils(Class classType) {
		List<PropertyFieldDescriptor> list = new ArrayList<PropertyFieldDescriptor>();
		// Stops at Object, or at null for interfaces, whose getSuperclass is null.
		for (Class c = classType; c != null && c != Object.class; c = c.getSuperclass()) {
			List<PropertyFieldDescriptor> own = new ArrayList<PropertyFieldDescriptor>();
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// skipped with static and transient ones.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				// Capitalizes the first letter, e.g. cardNo gives getCardNo, isCardNo and
				// setCardNo.
				String suffix = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
				// getMethod finds only public methods, inherited ones included; a private or
				// protected accessor counts as missing, so the field is used instead.
				Method getter = findMethod(c, "get" + suffix);
				if (getter == null) {
					getter = findMethod(c, "is" + suffix);
				}
				// The setter must take exactly the field's type; one with another parameter type
				// is not found.
				own.add(new PropertyFieldDescriptor(field, getter, findMethod(c, "set" + suffix, field.getType())));
			}
			// Inserting each class's fields at the front puts superclass fields first while
			// keeping getDeclaredFields order within a class; B extends A gives A's fields, then
			// B's.
			list.addAll(0, own);
		}
		this.descriptors = list.toArray(new PropertyFieldDescriptor[0]);
	}

	public PropertyFieldUtils(Object target) {
		this(target.getClass());
		this.target = target;
	}

	private static Method findMethod(Class c, String name, Class... parameterTypes) {
		try {
			return c.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public PropertyFieldDescriptor[] getFieldDescriptor() {
		return descriptors;
	}

	/**
	 * @return 指定名称的属性描述, 没有时为null
	 */
	public PropertyFieldDescriptor getFieldDescriptor(String propertyName) {
		// Linear search; when a subclass hides a superclass field of the same name, the
		// superclass's descriptor comes first and is returned.
		for (PropertyFieldDescriptor descriptor : descriptors) {
			if (descriptor.getPropertyName().equals(propertyName)) {
				return descriptor;
			}
		}
		return null;
	}

	public void setPropertyField(String propertyName, Object value) throws Exception {
		// Needs the target-bound constructor; an unknown name makes getFieldDescriptor return
		// null, so this throws NullPointerException.
		getFieldDescriptor(propertyName).set(target, value);
	}

	public static Object getProperty(Object target, String propertyName) throws Exception {
		// An unknown name throws NullPointerException here too.
		return new PropertyFieldUtils(target.getClass()).getFieldDescriptor(propertyName).get(target);
	}

	public static void setProperty(Object target, String propertyName, Object value) throws Exception {
		new PropertyFieldUtils(target).setPropertyField(propertyName, value);
	}
}
