/*
 * Holds the relative path of the client SQLite database file as a shared constant.
 */
package com.selmenix.mobile;

public class Res {
	
	/**
	 * 客户端数据库
	 */
	public static final String mobilesqlite="core/mobiledesk.sqlite";
}
