package com.ls.pegasus.optimus.api;

/**
 * 读卡器回调接口
 * 如果存在设备插拔、设备电量等变化情况，回调接口会回调
 */
public interface ICCardDeviceCallback {

	/**
	 * 回调接口，当读卡器状态改变时回调此接口
	 * @param device 设备当前对象
	 * @param deviceState 状态码 详细参照 {@link ICCardState}
	 */
	public void deviceStateChange(ICCardDevice device,int deviceState);
}
