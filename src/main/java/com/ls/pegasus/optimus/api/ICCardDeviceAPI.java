/*
 * Hands out one shared audio reader and one shared Bluetooth reader, each built lazily on the
 * first create call and held in static fields. Later create calls return the same instance and
 * ignore their new arguments, so a different context or callback only takes effect after release.
 * release shuts down the audio device's receiver and decoding before dropping it, and simply drops
 * the Bluetooth device.
 */
package com.ls.pegasus.optimus.api;

import android.content.Context;

import com.ls.pegasus.optimus.api.audio.AudioICCardDevice;
import com.ls.pegasus.optimus.api.bluetooth.BluetoothICCardDevice;

/**
 * 读卡器对外访问API入口
 */
public class ICCardDeviceAPI {
	
	/**
	 * 设备型号兼容标志
	 */
	public static final int SUPPORT_DEVICE_S10H10V300A = 10;
	
	/**
	 * 设备型号兼容标志
	 */
	public static final int SUPPORT_DEVICE_S20H10V300A = 11;
	
	/**
	 * 设备型号兼容标志
	 */
	public static final int SUPPORT_DEVICE_S10H10V100B = 20;
	
	/**
	 * 设备类型：音频
	 */
	public static final int DEVICE_TYPE_AUDIO = 1;
	
	/**
	 * 设备类型：蓝牙
	 */
	public static final int DEVICE_TYPE_BLE = 2;
	
	/**
	 * 设备类型：USB
	 */
	protected static final int DEVICE_TYPE_USB = 3;
	
	private static AudioICCardDevice audioDevice;
	private static BluetoothICCardDevice bleDevice;
	
	/**
	 * 创建音频设备对象（单例），并返回提供给调用者操作
	 * @param context 设备上下文
	 * @param callback 回调接口，设备状态改变时回调
	 * @return 返回音频设备
	 * @throws ICCardException
	 */
	public static AudioICCardDevice createAudioDevice(Context context,ICCardDeviceCallback callback) throws ICCardException {
		if (audioDevice == null) {
			audioDevice = new AudioICCardDevice(context, callback);
		}
		return audioDevice;
	}
	
	/**
	 * 创建一个蓝牙操作对象（单例）
	 * @param context 设备上下文
	 * @return 返回蓝牙设备
	 * @throws ICCardException
	 */
	public static BluetoothICCardDevice createBleDevice(Context context) throws ICCardException {
		if (bleDevice == null) {
			bleDevice = new BluetoothICCardDevice(context);
		}
		return bleDevice;
	}
	
	/**
	 * 释放所有的资源
	 */
	public static void release() {
		
		if (audioDevice != null) {
			// Unregisters the headset receiver and stops recording before the reference is
			// cleared, so the next createAudioDevice builds a fresh device with the new arguments.
			audioDevice.releaseAudio();
			audioDevice = null;
		}
		if (bleDevice != null) {
			bleDevice = null;
		}
	}
}
