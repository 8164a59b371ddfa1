package com.ls.artemis.mobile.iccard.frame;

/**
 * IC卡操作帧
 */
public interface ICCardOperateFrame extends ICCardFrame {

	/**
	 * 获取操作类型
	 * @return
	 */
	public byte getOperate();

	/**
	 * 获取分区
	 * @return
	 */
	public byte getZone();
	
	/**
	 * 设置分区
	 * @param zone
	 */
	public void setZone(byte zone);
	/**
	 * 获取首地址
	 * @return
	 */
	public byte[] getAddress();

	/**
	 * 设置首地址
	 * @param address
	 */
	public void setAddress(byte[] address);

	/**
	 * 获取验证密码（密钥）
	 * 
	 * @return
	 */
	public byte[] getVerifyPassword();

	/**
	 * 设置验证密码（密钥）
	 * 
	 * @param verifyPassword
	 */
	public void setVerifyPassword(byte[] verifyPassword);

	/**
	 * 获取数据长度
	 * 
	 * @return
	 */
	public byte[] getDateLength();

	/**
	 * 设置数据长度
	 * 
	 * @param dateLength
	 */
	public void setDateLength(byte[] dateLength);

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public byte[] getData();

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	public void setData(byte[] data);
	
	/**
	 * In AbstractICFrame the bytes are operate, zone, address, password, length, then data; card
	 * type is not included.
	 */
	public byte[] toBytes();
	
	/**
	 * Fields are read at fixed offsets from the layout toBytes produces.
	 */
	public void fromBytes(byte[] date);
}
