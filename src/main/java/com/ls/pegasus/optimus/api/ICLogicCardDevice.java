package com.ls.pegasus.optimus.api;

/**
 * 逻辑卡操作，根据每张卡的具体说明书进行读写
 */
public interface ICLogicCardDevice extends ICCardDevice {
	
	/**
	 * 读逻辑卡
	 * @param cardType 读卡类型
	 * @param safeCtrlByte 读卡区域
	 * @param address 读卡地址
	 * @param passwordBytes 读卡密码
	 * @param leng 读卡大小
	 * @return 返回读卡结果的byte数组
	 * @throws ICCardException
	 */
	public byte[] readLogicCard(byte cardType,byte safeCtrlByte,byte[] address,byte[] passwordBytes,int leng) throws ICCardException;

	/**
	 * 写逻辑卡数据
	 * @param cardType
	 * @param safeCtrlByte
	 * @param address
	 * @param passwordBytes
	 * @param leng
	 * @param data
	 * @throws ICCardException
	 */
	public void writeLogicCard(byte cardType,byte safeCtrlByte,byte[] address,byte[] passwordBytes,int leng,byte[] data) throws ICCardException;

	
}
