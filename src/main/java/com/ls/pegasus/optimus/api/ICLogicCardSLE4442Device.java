package com.ls.pegasus.optimus.api;

/**
 *  逻辑卡扩展操作，只限于逻辑卡中SLE4442卡
 */
public interface ICLogicCardSLE4442Device extends ICLogicCardDevice {
	
	/**
	 * 修改SLE4442密码
	 * @param currPassword 原密码
	 * @param targetPassword 目标密码
	 * @throws ICCardException
	 */
	public void changeSLE4442Password(byte[] currPassword,byte[] targetPassword) throws ICCardException;

	/**
	 * 获取密码输入次数
	 * @return 返回剩余次数
	 * @throws ICCardException
	 */
	public int getSLE4442PasswordCount() throws ICCardException;
}
