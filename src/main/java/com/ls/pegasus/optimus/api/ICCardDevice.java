package com.ls.pegasus.optimus.api;

/**
 * 读卡器基础接口，定义了基础的读卡器操作
 *
 */
public interface ICCardDevice {
	
	
	/**
	 * app如果需要使用麦克风权限就调用此接口检查是否已经开启
	 * @return true 已开启麦克风权限，false未开启麦克风权限
	 */
	public boolean isUserPermission();
	
	/**
	 * 支持的读卡器版本
	 * @return 读卡器型号整型集
	 * @throws ICCardException
	 */
	public int[] getSupportDeviceVersion() throws ICCardException;
	
	/**
	 * 获取读卡器型号
	 * @return 读卡器型号
	 * @throws ICCardException
	 */
	public String getDeviceVersion() throws ICCardException;
	
	/**
	 * 获取读卡器硬件ID
	 * @return ID
	 * @throws ICCardException
	 */
	public String getDeviceID() throws ICCardException;
	
	/**
	 * 获取SDK版本
	 * @return SDK版本号
	 * @throws ICCardException
	 */
	public String getSDKVersion() throws ICCardException;
	
	/**
	 * 获取设备当前电量
	 * @return 读卡器设备当前电量
	 * @throws ICCardException
	 */
	public int getDeviceBattery() throws ICCardException;
	
	/**
	 * 获取读卡器当前状态
	 * @return 读卡器设备状态
	 * @throws ICCardException
	 */
	public int getDeviceState() throws ICCardException;

	/**
	 * 需要对ICCard上电时使用
	 * @param cardType 要上电的卡的类型
	 * @return 返回的详细信息
	 * @throws ICCardException
	 */
	public ICCardResetInfo resetIC(byte cardType) throws ICCardException;
	
	/**
	 * 需要对ICCard下电时使用
	 * @param cardType 要下电的卡的类型
	 * @throws ICCardException
	 */
	public void releaseIC(byte cardType) throws ICCardException;
	
	/**
	 * 操控ICCard时使用
	 * @param command 流控制指令
	 * @return 返回响应的流控制指令结果
	 * @throws ICCardException
	 */
	public byte[] operate(byte[] command) throws ICCardException;

}
