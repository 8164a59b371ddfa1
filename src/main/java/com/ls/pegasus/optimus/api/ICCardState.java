package com.ls.pegasus.optimus.api;

/**
 * 读卡器硬件状态码，用于硬件回调时匹配状态码做操作
 *
 */
public class ICCardState {
	
	/**
	 * 读卡器低电量
	 */
	public static final int STATE_LOW_BATTERY = 1;
	
	/**
	 * 连接成功
	 */
	public static final int STATE_CONNECTED = 2;
	
	/**
	 * 设备被插入
	 */
	public static final int STATE_DEVICE_IN = 2;
	
	/**
	 * 设备被拔出
	 */
	public static final int STATE_DEVICE_OUT = 3;
	
	/**
	 * 连接断开
	 */
	public static final int STATE_DISCONNECTED = 3;
	
	/**
	 * IC卡被插入
	 */
	public static final int STATE_IC_IN = 4;
	
	/**
	 * IC卡被拔出
	 */
	public static final int STATE_IC_OUT = 5;
}
