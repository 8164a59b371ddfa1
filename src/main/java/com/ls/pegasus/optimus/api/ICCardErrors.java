/*
 * Holds the error-code strings that ICCardException carries. Several names share the value 10000,
 * so callers cannot tell those cases apart by code alone.
 */
package com.ls.pegasus.optimus.api;

/**
 * 读卡器错误码
 *
 */
public class ICCardErrors {
	
	public static final String ERROR_DISCONNECTED = "10000";
	public static final String ERROR_UNKNOW_DEVICE = "10000";
	public static final String ERROR_UNSUPPORTED_ENCODING = "10098";
	public static final String ERROR_UNSUPPORT_DEVICE = "10000";
	public static final String ERROR_NO_CARD = "10001";
	public static final String ERROR_NO_RESPOND = "10002";
	public static final String ERROR_EXCEPTION = "10003";
	public static final String ERROR_UNKNOW_CARDTYPE = "10000";
	public static final String ERROR_WRONG_CARDTYPE = "10097";
	public static final String ERROR_ERROR_CARDTYPE = "10004";
	public static final String ERROR_UNSUPPORT_CARDTYPE = "10000";
	public static final String ERROR_ERROR_PARAMETER = "10005";
	public static final String ERROR_ERROR_PASSWORD = "10006";
	public static final String ERROR_UNSUPPORT_COMMAND = "10007";
	public static final String ERROR_LOCK_CARD = "10008";
	public static final String ERROR_READ_FAIL = "10009";
	public static final String ERROR_WRITE_FAIL = "10010";
	/**
	 * Codes 10097, 10098 and 10099 match AudioICCardDevice.getErrorString applied to its status
	 * values 97, 98 and 99, since that method adds 10000 to the status.
	 */
	public static final String ERROR_UN_ANALYSIS = "10099";
}
