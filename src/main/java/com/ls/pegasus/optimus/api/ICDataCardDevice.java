package com.ls.pegasus.optimus.api;

/**
 * 数据卡操作，根据每张卡的具体说明书进行读写
 *
 */
public interface ICDataCardDevice extends ICCardDevice {

	/**
	 * 读数据卡
	 * @param cardType 读卡类型
	 * @param address 读卡地址
	 * @param count 读卡大小
	 * @return 返回读卡结果的byte数组
	 * @throws ICCardException
	 */
	public byte[] readDataCard(byte cardType,byte[] address,int count) throws ICCardException;
	
	/**
	 * 写数据卡
	 * @param cardType 读卡类型
	 * @param address 写卡地址
	 * @param count 写卡大小
	 * @param data 待写入的流数据
	 * @throws ICCardException
	 */
	public void writeDataCard(byte cardType,byte[] address,int count,byte[] data) throws ICCardException;
}
