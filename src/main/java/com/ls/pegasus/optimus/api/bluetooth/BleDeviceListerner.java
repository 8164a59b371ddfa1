/*
 * Three callbacks a listener implements: connection finished, GATT link broken with an error code,
 * and device found.
 */
package com.ls.pegasus.optimus.api.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BleDeviceListerner {
	void connectedComplete();
	void gattConnectBreak(int error);
	void deviceGetted(BluetoothDevice device);
}
