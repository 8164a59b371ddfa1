/*
 * A named, typed value passed into or out of a service call; name and type are fixed, while the
 * value can be replaced, e.g. once a call fills in its result.
 */
package com.selmenix.mobile.service.message;

/**
 * 服务消息参数: 名称, 类型与值.
 * 
 */
public class ServiceMessageParameter {
	private String name;
	/**
	 * Not checked against value, so the two can disagree.
	 */
	private Class classType;
	private Object value;

	public ServiceMessageParameter(String name, Class classType, Object value){
		this.name = name;
		this.classType = classType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Class getClassType() {
		return classType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
