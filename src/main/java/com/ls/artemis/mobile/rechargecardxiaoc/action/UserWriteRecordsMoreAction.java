/*
 * Loads the user's detailed order records into a CustomOrderDetailAdapter on a worker thread and
 * reports the result through OnReadingUserWriteRecordsCardMoreInterface. The worker sorts the
 * result into a code and posts message 100. Code 0 means groups are present, 2 means no groups but
 * the shared network state is success, and 1 means failure. The handler maps the code to a
 * callback and clears isDoingAction, so another load can start.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.rechargecardxiaoc.adapter.CustomOrderDetailAdapter;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkNConnectionConstant;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnReadingUserWriteRecordsCardMoreInterface;

import java.text.ParseException;

public class UserWriteRecordsMoreAction extends BaseAction{
	private Context context;
	private OnReadingUserWriteRecordsCardMoreInterface cardMoreInterface;
	private boolean isDoingAction =false;
	
	private CustomOrderDetailAdapter adapter;
	
	public UserWriteRecordsMoreAction(Context context,OnReadingUserWriteRecordsCardMoreInterface myMoreInterface) {
		super();
		this.context = context;
		this.cardMoreInterface = myMoreInterface;
		initAdapter();
	}
	
	private void initAdapter(){		
		try {
			// A ParseException here is only printed, which leaves adapter null until a later load
			// succeeds.
			adapter = new CustomOrderDetailAdapter(context, null, null, null);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:{
				isDoingAction =false;
				switch((Integer)msg.obj){
				case 0:{
					cardMoreInterface.onReadSucc();
					break;
				}
				case 1:{
					cardMoreInterface.onReadFailed();
					break;
				}
				case 2:{
					cardMoreInterface.onReadSuccEmpty();
					break;
				}				
				}
				break;
			}
			}
		};
	};
	
	public void doAction(){
		// A call made while a load is running is ignored. Only the handler's message 100 resets
		// the flag.
		if(!isDoingAction){
			isDoingAction =true;
			cardMoreInterface.onReading();
			new Thread(){
				public void run() {
					try {
						adapter = new CustomOrderDetailAdapter(context,openId,"","towngas-hz");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Message message =new Message();
					message.what =100;
					// Present groups win over network state. The shared networkRequireState
					// decides only between the empty result and the failure.
					if(adapter.getGroupCount()>0){
						message.obj=0;
					}else if(NetworkConnection.networkRequireState==NetworkNConnectionConstant.NETWORK_STATE_SUCC){
						message.obj=2;
					}else{
						message.obj=1;
					}
					handler.sendMessage(message);
				};
			}.start();
		}
	}
	
	/**
	 * Returns whichever adapter is current. The worker replaces the field, so a reference taken
	 * before onReadSucc still points to the old adapter.
	 */
	public CustomOrderDetailAdapter getAdapter(){
		return adapter;
	}
}
