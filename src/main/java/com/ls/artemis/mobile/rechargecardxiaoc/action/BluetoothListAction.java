/*
 * Scans for Bluetooth card readers and reports progress to a BleViewInterface. doAction has the
 * view prepare its list, then scanBluetooth stores the device from ICCardServiceClient in the
 * shared cardDevice, registers this object as its listener and starts an LE scan, while a polling
 * thread sends scan state to the handler. Found devices arrive in deviceGetted, where they are
 * filtered, deduplicated and pushed to the adapter. connectedComplete reads the reader's serial
 * into deviceId. The handler turns message codes into view callbacks on the thread that created
 * this action.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ls.artemis.mobile.institution.service.ICCardServiceClient;
import com.ls.artemis.mobile.rechargecardxiaoc.adapter.BluetoothListViewAdapter;
import com.ls.artemis.mobile.rechargecardxiaoc.use.BleViewInterface;
import com.ls.pegasus.optimus.api.bluetooth.BleDeviceListerner;
import com.ls.pegasus.optimus.api.bluetooth.BluetoothICCardDevice;

import java.util.ArrayList;

public class BluetoothListAction extends BaseAction implements BleDeviceListerner {

	private Context context;
	private BluetoothListViewAdapter adapter;
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	/* 是否扫描蓝牙设备 */
	public boolean doScan;

	/* 是否正在连接设备 */
	public boolean doConnecting = false;
	private BleViewInterface viewInterface;


	public BluetoothListAction(Context context, BleViewInterface viewInterface) {
		super();
		this.context = context;
		this.viewInterface = viewInterface;
		// initAdapter replaces this adapter, and deviceGetted updates whichever one was assigned
		// last.
		adapter = new BluetoothListViewAdapter(context, viewInterface);
	}

	/**
	 * 搜索蓝牙
	 */
	public void doAction() {
		viewInterface.onInitBleListViewAdapter();
		scanBluetooth();
	}

	/**
	 * 初始化ListView
	 */
	public BluetoothListViewAdapter initAdapter() {
		adapter = new BluetoothListViewAdapter(context, viewInterface);
		return adapter;
	}

	/**
	 * 搜索蓝牙
	 */
	private void scanBluetooth() {
		// A fresh list for each scan keeps devices from an earlier scan from being treated as
		// duplicates.
		devices = new ArrayList<BluetoothDevice>();
		// Failures here are only logged; the polling thread still runs and reports stopped (6)
		// while cardDevice is null.
		try {
			// The cast expects a BluetoothICCardDevice; any other type throws ClassCastException,
			// which the catch below only logs.
			cardDevice = (BluetoothICCardDevice) ICCardServiceClient.getDevice(context, 2);
			cardDevice.setDeviceListerner(this);
			cardDevice.scanLeDevice(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 每秒检查一次扫描状态并通知界面
		if (doScan) {
			// A second scan while doScan is true starts a new LE scan but reuses the running
			// polling thread.
			return;
		}
		doScan = true;
		new Thread() {
			// One thread serves every scan: it polls every 1000 ms until doScan is set false
			// elsewhere, and a scan made while it runs starts no other.
			public void run() {
				while (doScan) {
					// Code 5 means scanning and code 6 means stopped; a null cardDevice also
					// reports 6.
					if (cardDevice != null && cardDevice.scanState.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(6);
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void saveConnectBleInfo() {
	}

	public BluetoothListViewAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void deviceGetted(BluetoothDevice device) {
		// Only devices whose name contains "RW001" are kept; null and empty names are rejected
		// first, so contains is never called on null.
		if (device.getName() == null || device.getName().length() == 0 || !(device.getName().contains("RW001"))) {
			return;
		}
		boolean contains = false;
		for (int i = 0; i < devices.size(); i++) {
			// Duplicates are matched by display name: a device named "RW001" at
			// "AA:BB:CC:DD:EE:FF" becomes "RW001(EEFF)", so two readers with the same name and the
			// same last two address bytes count as one.
			if (getBleFullName(devices.get(i)).equals(getBleFullName(device))) {
				contains = true;
				break;
			}
		}
		if (contains)
			return;
		devices.add(device);
		adapter.updateData(devices);
		handler.post(new Runnable() {

			@Override
			public void run() {
				viewInterface.onBleDeviceGetted();
			}
		});
	}

	public String getBleFullName(BluetoothDevice device) {
		// Expects a colon-separated address with at least six parts and joins the fifth and sixth
		// parts after the name.
		return device.getName() + "(" + device.getAddress().split(":")[4] + device.getAddress().split(":")[5] + ")";
	}

	@Override
	public void connectedComplete() {
		Log.i("connected", "蓝牙已经连接成功");
		// Waits 2000 ms on the handler's thread before reading the serial; success sends code 2
		// and any exception sends code 4.
		handler.postDelayed(new Runnable() {
			public void run() {
				
				try {
					deviceId = cardDevice.getDeviceID();
					Log.i("sn",deviceId);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
				// doConnecting is cleared whether or not the serial read succeeded.
				doConnecting = false;
			}
		}, 2000);
	}

	@Override
	public void gattConnectBreak(int newState) {

	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the action,
	 * and every view callback runs there; code 2 means connected and code 4 means the device ID
	 * could not be read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				viewInterface.onBleConnecttedd();
				break;
			case 5:
				viewInterface.onBleStartScanning();
				break;
			case 6:
				viewInterface.onBleStopScan();
				break;
			case 4:
				// 获取ID失败
				viewInterface.onGetDeviceIdFailed();
				break;
			default:
				break;
			}
		};
	};

}
