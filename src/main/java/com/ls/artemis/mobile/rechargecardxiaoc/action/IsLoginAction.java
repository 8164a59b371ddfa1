/*
 * Checks on a background thread whether the session token is still logged in, and reports back
 * through IsLoginInterface via a Handler.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.use.IsLoginInterface;

public  class IsLoginAction extends BaseAction{
	private IsLoginInterface isLoginInterface;
	public IsLoginAction(IsLoginInterface isLoginInterface){
		this.isLoginInterface = isLoginInterface;
	}
	private NetworkConnection connection;
	/**
	 * token is inherited from BaseAction; the result goes to handler with what set to 0.
	 */
	public void isLogin(){
		new Thread(){
			public void run(){
				connection = new NetworkConnection(
						NetworkAddress.SERV_LOGINS,
						NetworkAddress.SERV_IP_HOST, NetworkAddress.SERV_PORT);
				Message m = new Message();
				m.what = 0;
				m.obj = connection.isLogin(token);
				handler.sendMessage(m);
			}
		}.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * callbacks run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 是否登陆了
					// The value is the Boolean set by isLogin; true calls onIsLogin and false
					// calls onIsNotLogin.
					if ((Boolean) msg.obj) {
						isLoginInterface.onIsLogin();
					} else {
						isLoginInterface.onIsNotLogin();
					}
				break;
			}
		}
	};
}
