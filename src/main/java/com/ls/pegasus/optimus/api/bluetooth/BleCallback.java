/*
 * Callbacks through which BLE events reach the caller: characteristic write and read results with
 * a status code, connection state changes, service discovery and each device found while scanning.
 * The read and write callbacks may throw BleErrorEx to report failure.
 */
package com.ls.pegasus.optimus.api.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * BleUtils 的回调: 特征值读写结果, 连接状态变化, 服务发现与扫描到的设备
 */
public interface BleCallback {

	public void writeData(BluetoothGattCharacteristic characteristic, int state) throws BleErrorEx;

	public void readData(BluetoothGattCharacteristic characteristic, int state, boolean isSucc) throws BleErrorEx;

	public void BleStateChange(BluetoothGatt gatt, int status, int newState);

	public void ServicesDiscovered(BluetoothGatt gatt, int state);

	public void mLeScanCallback(BluetoothDevice device);
}
