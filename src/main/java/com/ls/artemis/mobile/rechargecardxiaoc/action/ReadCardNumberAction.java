/*
 * Reads the IC card over BLE while watching the connection. doAction marks the action busy, starts
 * a monitor thread that polls the shared cardDevice once a second, and posts a read request 500 ms
 * later. The handler then runs readCardValue on a new thread and stores the result in the
 * inherited cardInfo. The outcome returns as message 100 with a result code, which clears the busy
 * flag, stops the monitor and calls the listener; a lost connection calls onBleDisconnected
 * instead.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.institution.service.ICCardServiceClient;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnReadUserInfoInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.Constant;
import com.ls.pegasus.optimus.api.ICCardDeviceAPI;
import com.ls.pegasus.optimus.api.ICCardException;

public class ReadCardNumberAction extends BaseAction {
	/**
	 * True from doAction until a result or disconnect message is handled, so callers can check it
	 * before starting another read.
	 */
	public boolean doingAction = false;

	private Context context;
	private OnReadUserInfoInterface infoInterface;
	public boolean checkConnected;
	/**
	 * Error code of the last failed read. The read thread writes it before posting the failure
	 * message, and the handler reads it.
	 */
	private String errorCode;

	public ReadCardNumberAction(Context context,
			OnReadUserInfoInterface infoInterface) {
		this.context = context;
		this.infoInterface = infoInterface;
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
						} catch (final Exception e) {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = Constant.READ_RESULT_FAIL_NORMAL;

							errorCode = null;
							try {
								// Only ICCardException carries a code; any other exception fails
								// this cast, which is caught, so errorCode stays null.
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
				// This does not cancel the posted read, so a read result can still arrive after
				// this callback.
				doingAction = false;
				infoInterface.onBleDisconnected();
				break;
			case 100:
				doingAction = false;
				// Clearing this ends the monitor loop at its next check, up to one second later.
				checkConnected = false;
				switch ((Integer) msg.obj) {
				case Constant.READ_RESULT_FAIL_NORMAL:
					infoInterface.onReadCardFailed(errorCode);
					break;
				case Constant.READ_RESULT_SUCC:
					infoInterface.onReadCardSucc();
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
		doingAction = true;
		infoInterface.onReadingCardNumber();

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
	 * Checks every second. It stops after seeing no device or a state other than 2, when the read
	 * ends, or when a caller sets checkConnected to false.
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
