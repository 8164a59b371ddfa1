/*
 * Asks a server whether the card reader's firmware needs an update. doAction tells the listener
 * that a check is starting. A background thread then sends the shared cardDevice's version to the
 * server and stores the returned address in DeviceUpdateAction.url. The result goes back as
 * message 0 to the handler, which calls one of three listener callbacks on the thread that built
 * this action.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnRequestDeviceUpdateLinstener;
import com.ls.pegasus.optimus.api.ICCardException;

public class DeviceRequestUpdateAction extends BaseAction{
	
	private Context context;
	private OnRequestDeviceUpdateLinstener updateLinstener;
	private NetworkConnection connection;

	public DeviceRequestUpdateAction(Context context,OnRequestDeviceUpdateLinstener linnstener) {
		super();
		this.context = context;
		this.updateLinstener = linnstener;
	}
	
	/**
	 * 发送请求，检查固件版本
	 */
	public void doAction(){
		updateLinstener.onCheckDeviceVersion();
		new Thread(){
			@Override
			public void run() {
				connection = new NetworkConnection(
						NetworkAddress.SERV_NAME_COMMON,
						NetworkAddress.SERV_IP_HOST,
						NetworkAddress.SERV_PORT);
				Message message = new Message();
				try {
					// If ICCardException is thrown, message.obj stays null, so the handler reports
					// a failed request and DeviceUpdateAction.url keeps its previous value.
					DeviceUpdateAction.url = connection.queryUpdateDeviceVersion(cardDevice.getDeviceVersion());
					message.obj = DeviceUpdateAction.url;
				} catch (ICCardException e) {
					e.printStackTrace();
				}
				message.what = 0;
				DeviceRequestUpdateAction.this.handler.sendMessage(message);
			};
		}.start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A null result means the request failed, a non-empty address means an update is
			// needed, and an empty string means the firmware is already the latest version.
			case 0:
				// 检查版本信息
				if (null == msg.obj) {
					updateLinstener.onRequestFailed();
				} else if (null != msg.obj && !"".equals(msg.obj)){
					updateLinstener.onUpdateDevice();
				}else{
					updateLinstener.onLastestVersion();
				}
				break;
			default:
				break;
			}
		};
	};

}
