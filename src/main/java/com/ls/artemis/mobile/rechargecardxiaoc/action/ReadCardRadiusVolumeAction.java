/*
 * Reads the IC card over BLE while a monitor thread polls the shared cardDevice once a second.
 * doAction notifies the listener, starts the monitor and posts the read 500 ms later. The handler
 * runs readCardValue on a new thread and stores the result in the inherited cardInfo. It then
 * turns message 100 into onReadFailed or OnReadSucc and stops the monitor; a lost connection calls
 * onBleDisconnected. There is no busy flag, so each doAction call starts its own monitor and read.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.institution.service.ICCardServiceClient;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnRequireRadiusVolumeInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.Constant;
import com.ls.pegasus.optimus.api.ICCardDeviceAPI;
import com.ls.pegasus.optimus.api.ICCardException;

public class ReadCardRadiusVolumeAction extends BaseAction {
	private Context context;
	private OnRequireRadiusVolumeInterface volumeInterface;
	public boolean checkConnected;
	/**
	 * Error code of the last failed read, set on the read thread before the failure message is
	 * posted.
	 */
	private String errorCode;

	public ReadCardRadiusVolumeAction(Context context,
			OnRequireRadiusVolumeInterface volumeInterface) {
		this.context = context;
		this.volumeInterface = volumeInterface;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.CARD_OPER_READ_CARD:
				new Thread() {
					public void run() {
						try {
							cardInfo = ICCardServiceClient.readCardValue(
									context, institutionCode, ICCardDeviceAPI.DEVICE_TYPE_BLE);

							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = Constant.READ_RESULT_FAIL_NORMAL;

							errorCode = null;
							try {
								// Exceptions other than ICCardException fail this cast, which is
								// caught, so errorCode stays null.
								errorCode = ((ICCardException) e).getErrorCode();
							} catch (Exception e1) {
							}

							handler.sendMessage(msg);

							e.printStackTrace();

							return;
						}

						Message msg = new Message();
						msg.what = 100;
						msg.obj = Constant.READ_RESULT_SUCC;
						handler.sendMessage(msg);
					}
				}.start();
				break;
			case Constant.CARD_OPER_DISCONNECTED: // 连接状态不是连接中
				volumeInterface.onBleDisconnected();
				break;
			case 100:
				// Stops the monitor at its next poll, about one second later at most, whatever the
				// result.
				checkConnected = false;
				switch ((Integer) msg.obj) {
				case Constant.READ_RESULT_FAIL_NORMAL:
					volumeInterface.onReadFailed(errorCode);
					break;
				case Constant.READ_RESULT_SUCC:
					volumeInterface.OnReadSucc();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	public void doAction() {
		volumeInterface.OnReadingVolume();

		checkConnectionState();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(Constant.CARD_OPER_READ_CARD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

	/**
	 * Polls every second until no device or a state other than 2 is seen, the read ends, or
	 * checkConnected is set to false.
	 */
	private void checkConnectionState() {
		new Thread() {
			public void run() {
				checkConnected = true;
				while (checkConnected) {
					// 2 表示已连接
					if (cardDevice == null || cardDevice.connectState != BluetoothProfile.STATE_CONNECTED) {
						handler.sendEmptyMessage(Constant.CARD_OPER_DISCONNECTED);
						checkConnected = false;
					}

					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
}
