/*
 * Logs the user out on the server and clears local session state. doAction notifies the listener,
 * then sends the shared token to the server on a worker thread. The Boolean reply goes to a
 * handler, which reports success or failure on the thread that created the object. clearToken,
 * disconnectBle and clearUserInfo each reset part of the inherited BaseAction state, and the
 * caller decides when to call them.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnLogoutInterface;

public class LogoutAction extends BaseAction {
	private NetworkConnection connection;
	private Context context;
	private OnLogoutInterface logoutInterface;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// obj is unboxed here, so logout must return a non-null Boolean.
				if ((Boolean) msg.obj) {
					logoutInterface.onLogoutSucc();
				} else {
					logoutInterface.onLogoutFail();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Leaves logoutInterface null, so doAction, which calls it right away, needs the two-argument
	 * constructor.
	 */
	public LogoutAction(Context context) {
		this.context = context;
	}

	public LogoutAction(Context context, OnLogoutInterface logoutInterface) {
		this.context = context;
		this.logoutInterface = logoutInterface;
	}

	public void doAction() {
	    logoutInterface.onLogout();

		new Thread() {
			public void run() {
				connection = new NetworkConnection(
						NetworkAddress.SERV_LOGINS, NetworkAddress.SERV_IP_HOST,
						NetworkAddress.SERV_PORT);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = connection.logout(token);
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void clearToken() {
		BaseAction.token = null;

		SharedPreferences mysharedPreferences = context.getSharedPreferences(
				"info", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = mysharedPreferences.edit();

		// A null value makes SharedPreferences remove the "token" key.
		editor.putString("token", null);

		editor.commit();
	}

	/**
	 * Clearing cardDevice after closing it lets the card-read monitors report a disconnection on
	 * their next poll.
	 */
	public void disconnectBle() {
		if (cardDevice != null) {
			cardDevice.connectState = BluetoothProfile.STATE_DISCONNECTED;
			cardDevice.bleUtils.close();
			cardDevice = null;
		}
	}

	public void clearUserInfo() {
		deviceId = null;
		cardInfo = null;
		institutionName = null;
		savedUserInfoIntent = null;
		openId = null;
	}
}
