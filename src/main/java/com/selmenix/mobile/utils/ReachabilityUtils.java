/*
 * Reports the current network type from the active NetworkInfo of ConnectivityManager, and relays
 * connectivity-change broadcasts through one shared receiver instance. The caller sets a
 * ReceiveListener on getReachability() before calling setNetListener(context, true), because
 * onReceive calls that listener directly. All state is static: the last ConnectivityManager and
 * NetworkInfo, the registration count and the listening flag, which setNetListener and
 * setListening both write.
 */
package com.selmenix.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ReachabilityUtils extends BroadcastReceiver{
	
	public final static int NotReachable = 0;
	public final static int ReachableViaWWAN = 1;
	public final static int ReachableViaWiFi = 2;
	public final static int ReachableViaWWAP = 3;
	public final static int ReachableViaLWAN = 4;
	private static int registerCount = 0;
	private static boolean listening;
	private static ConnectivityManager conn;
	private static NetworkInfo info;
	
	/**
	 * Checks run in order: no manager or no active network gives 0, Wi-Fi gives 2, mobile gives 1,
	 * any other available network gives 4, and anything else gives 0.
	 */
	public static int currentReachabilityStatus(Context context){
		conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != conn) 
			info = conn.getActiveNetworkInfo();
		if(conn==null){
			return NotReachable;
		}
		if(info == null){ 
			return NotReachable;
		}
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return ReachableViaWiFi;
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return ReachableViaWWAN;
			}
			if(info.isAvailable()){
				return ReachableViaLWAN;
			}
		}
		return NotReachable;
	}
	
	public static void setNetListener(Context context,boolean listening) {
		// Stored before registering, so turning listening off also silences broadcasts still being
		// delivered.
		ReachabilityUtils.listening = listening;
		if (ReachabilityUtils.listening) {
			context.registerReceiver(
				getReachability(),new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			// registerCount counts registrations, so unregisterReceiver is called only after at least one
			// register; unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			registerCount++;
		} else {
			// A single unregister resets the count, however many registrations came before.
			if (registerCount!=0) {
				context.unregisterReceiver(getReachability());
				registerCount=0;
			}
		}
	}

	private static ReachabilityUtils util = null;
	
	/**
	 * Lazily created; registering and unregistering both use this instance, so the receiver
	 * removed is the same one that was added.
	 */
	public static ReachabilityUtils getReachability(){
		if(util == null){
			util = new ReachabilityUtils();
		}
		return util;
	}
	
	private ReceiveListener receiver;
	
	public void setReceiveListener(ReceiveListener receiver){
		this.receiver = receiver;
	}
	
	public interface ReceiveListener {
		public void todo(Context ctx,Intent intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Events reach the listener only while listening is true.
		if(isListening()){
			receiver.todo(context,intent);
		}
	}

	public static boolean isListening() {
		return listening;
	}

	public static void setListening(boolean listening) {
		ReachabilityUtils.listening = listening;
	}
}
