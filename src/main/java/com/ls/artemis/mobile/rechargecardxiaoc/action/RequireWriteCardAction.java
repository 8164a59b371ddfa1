/*
 * Writes a recharge order to an IC card over BLE and reports progress through
 * OnRequireWriteCardInterface. doAction announces the write and starts a thread that polls the
 * device connection. Half a second later it sends CARD_OPER_WRITE_CARD, and the handler runs the
 * card read and recharge on a new thread. The worker reports back with message 100, carrying a
 * result code in obj. The failure reason travels separately in the errorCode field. Polling ends
 * either when the device disconnects or when message 100 clears checkConnected.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.institution.service.ICCardServiceClient;
import com.ls.artemis.mobile.rechargecardxiaoc.WriteCardViewActivity;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnRequireWriteCardInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.Constant;
import com.ls.pegasus.optimus.api.ICCardDeviceAPI;
import com.ls.pegasus.optimus.api.ICCardException;

public class RequireWriteCardAction extends BaseAction{
	private Context context;
	private OnRequireWriteCardInterface writeCardInterface;

	/**
	 * Shared between the polling thread and the handler. It stays true while the connection watch
	 * should keep looping.
	 */
	public boolean checkConnected;

	public RequireWriteCardAction(Context context,OnRequireWriteCardInterface writeCardInterface) {
		super();
		this.context = context;
		this.writeCardInterface = writeCardInterface;
	}

	/**
	 * The worker sets this before posting a failure, and the handler passes it to onWritingFailed.
	 */
	private String errorCode = null;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case Constant.CARD_OPER_WRITE_CARD:{
				new Thread(){					
					public void run() {
						try {
							//check card
							if(ICCardServiceClient.readCardValue(context, institutionCode, ICCardDeviceAPI.DEVICE_TYPE_BLE).getCardNo()
									.equals(cardInfo.getCardNo())){
								// Recharges the single order id taken from the hosting
								// WriteCardViewActivity's intent extra. If context is not that
								// activity, the cast throws and the catch reports a failure with a
								// null errorCode. A card whose number differs from cardInfo's
								// takes the else branch and is never written.
								ICCardServiceClient.rechargeICCardValue(context, 
										institutionCode
										, new String[]{((WriteCardViewActivity)context).getIntent().getStringExtra(Constant.INTENT_EXTRA_NAME_ORDER)}
										, cardInfo.getAction(), ICCardDeviceAPI.DEVICE_TYPE_BLE);
							}else{
								Message message =new Message();
								message.what =100;
								message.obj = Constant.RECHARGE_RESULT_FAIL_NORMAL;
								errorCode = Constant.RECHARGE_RESULT_WRONG_CARD_NUM;
								handler.sendMessage(message);
								return;
							}
						} catch (Exception e) {
							Message message =new Message();
							message.what =100;
							message.obj = Constant.RECHARGE_RESULT_FAIL_NORMAL;
							errorCode = null;
							// Exceptions that are not ICCardException fail this cast, for example
							// a NullPointerException from a missing card number. That failure is
							// swallowed, so errorCode stays null.
							try {
								errorCode = ((ICCardException)e).getErrorCode();															
							} catch (Exception e2) {}
							handler.sendMessage(message);
							e.printStackTrace();
							return;
						}										
						Message message =new Message();
						message.what =100;
						message.obj = Constant.RECHARGE_RESULT_SUCC;
						handler.sendMessage(message);				
					};
				}.start();
				break;
			}
			case 100:{
				// Clearing the flag ends the poller's loop after its current one-second pass.
				checkConnected = false;
				// Only RECHARGE_RESULT_SUCC and RECHARGE_RESULT_FAIL_NORMAL reach a callback. Any
				// other code is dropped without notice.
				switch((Integer)msg.obj){
				case Constant.RECHARGE_RESULT_SUCC:{
					writeCardInterface.onWritingSucc();
					break;
				}	
				case Constant.RECHARGE_RESULT_FAIL_NORMAL:{
					writeCardInterface.onWritingFailed(errorCode);
					break;
				}
				}
				break;
			}	
			case Constant.CARD_OPER_DISCONNECTED:{
				writeCardInterface.onBleDisconnected();
				break;
			}
			default:
				break;
			}
		};
	};

	public void doAction(){
		this.writeCardInterface.onWriting();
		this.checkConnectionState();
		// The write request runs on the handler's looper 500 ms after the connection poller is
		// started.
		handler.postDelayed(new Runnable() {						
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(Constant.CARD_OPER_WRITE_CARD);		
				} catch (Exception e) {							
					e.printStackTrace();
				}
				
			}
		}, 500);		
	}

	private void checkConnectionState(){
		new Thread(){
			public void run() {
				checkConnected =true;
				while (checkConnected) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// cardDevice comes from BaseAction, and a null device counts as disconnected.
					// The check runs after each one-second sleep, so a dropped link is reported
					// about a second later at most.
					if(cardDevice == null || cardDevice.connectState!=BluetoothProfile.STATE_CONNECTED){
						handler.sendEmptyMessage(Constant.CARD_OPER_DISCONNECTED);
						checkConnected =false;
					}
				}
			};
		}.start();


	}
}
