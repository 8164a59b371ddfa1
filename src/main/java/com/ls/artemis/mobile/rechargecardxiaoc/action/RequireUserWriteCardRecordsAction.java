/*
 * Loads today's order records into a HomepageOrderListViewAdapter on a worker thread and reports
 * the outcome to an OnMainViewChangeInterface. doAction first swaps in an empty adapter and
 * signals that a refresh has started. It then builds the filled adapter off the main thread and
 * posts message 100. The handler chooses success, empty or failure from the adapter count and the
 * shared NetworkConnection.networkRequireState. isDoingAction blocks overlapping requests until
 * the handler clears it.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ls.artemis.mobile.rechargecardxiaoc.adapter.HomepageOrderListViewAdapter;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkNConnectionConstant;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnMainViewChangeInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RequireUserWriteCardRecordsAction extends BaseAction{
	private Context context;
	private OnMainViewChangeInterface mainViewChangeInterface;
	private boolean isDoingAction = false;

	private HomepageOrderListViewAdapter adapter;

	public RequireUserWriteCardRecordsAction(Context context,OnMainViewChangeInterface myMainViewChangeInterface) {
		super();
		this.context = context;
		this.mainViewChangeInterface = myMainViewChangeInterface;
		initAdapter();
	}

	private void initAdapter() {
		// The adapter built with null arguments is a placeholder, so getAdapter has something to
		// return before any load completes.
		adapter =new HomepageOrderListViewAdapter(context, null, null, null);
	}

	public HomepageOrderListViewAdapter getAdapter() {
		return adapter;
	}

	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:{
				Log.i("networkRequireStated",String.valueOf(NetworkConnection.networkRequireState));
				isDoingAction = false;
				// Any rows count as success whatever the network state is. The static
				// networkRequireState is read only for an empty result, where it tells an empty
				// list apart from a failed request.
				if(adapter.getCount()>0){
					mainViewChangeInterface.onUserOrderInfoGetSucc();
				}
				else if(NetworkConnection.networkRequireState==NetworkNConnectionConstant.NETWORK_STATE_SUCC){
					mainViewChangeInterface.onUserOrderInfoGetSuccEmpty();
				}else{
					mainViewChangeInterface.onUserOrderInfoGetFailed();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	public void doAction() {
		// Calls made while a request is running are ignored. Only the handler clears the flag.
		if(!isDoingAction){
			isDoingAction = true;
			this.initAdapter();
			mainViewChangeInterface.onStartRefresh();
			new Thread(){
				@Override
				public void run() {
					// The field is replaced only once construction on this thread returns. The
					// handler reads it after message 100 arrives.
					adapter = new HomepageOrderListViewAdapter(context,
							"towngas-hz",
							BaseAction.openId,
							new SimpleDateFormat("yyyyMMdd",Locale.CHINA).format(Calendar.getInstance().getTime()));
					Message message = new Message();
					message.what =100;
					handler.sendMessage(message);
				}
			}.start();
		}
	}

}
