/*
 * Common contract for IC card frames that convert to and from bytes, with read and write operation
 * codes 3 and 4.
 */
package com.ls.artemis.mobile.iccard.frame;

import java.io.Serializable;

/**
 * 通用IC卡数据帧
 */
public interface ICCardFrame extends Serializable {

	/**
	 * 读数据操作
	 */
	public static final byte OPERATE_READ_DATA = 3;

	/**
	 * 写数据操作
	 */
	public static final byte OPERATE_WRITE_DATA = 4;

	public byte getCardType();



	public byte[] toBytes();
	
	public void fromBytes(byte[] date);

}
