package com.ls.pegasus.optimus.api;

/**
 * ICCard 类型
 */
public class ICCardType {
	
	/**
	 * 逻辑卡类型
	 */
	public static final byte LOGIC_TYPE = (byte) 0x80;
	
	/**
	 * 逻辑卡_SLE4442类型
	 */
	public static final byte LOGIC_SLE4442 = (byte) 0x81;
	
	/**
	 * 逻辑卡_AT88SC1608类型
	 */
	public static final byte LOGIC_AT88SC1608 = (byte) 0x82;
	
	/**
	 * 数据卡类型
	 */
	public static final byte DATA_TYPE = (byte) 0xC0;
	
	/**
	 * 数据卡_AT24C01型
	 */
	public static final byte DATA_AT24C01 = (byte) 0xC1;
	
	/**
	 * 数据卡_AT24C16型
	 */
	public static final byte DATA_AT24C16 = (byte) 0xC4;
	
	/**
	 * CPU类型
	 */
	public static final byte CPU_TYPE = (byte) 0x40;
}
