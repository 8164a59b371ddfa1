/*
 * Plain holder for one cookie's name, value and path with no parsing or checks; every field stays
 * null until set.
 */
package com.selmenix.mobile.http;

/**
 * Cookie的名称, 值与路径.
 */
public class HttpCookie {
	private String name;
	private String value;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
