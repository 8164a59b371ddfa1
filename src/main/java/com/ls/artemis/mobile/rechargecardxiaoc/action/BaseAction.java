/*
 * Holds static state that the actions and screens share: the card-reader device and its serial,
 * the institution name and code, login identifiers, saved user info and the current card. These
 * values last for the process and are set by whatever code assigns them; for example,
 * BluetoothListAction sets cardDevice and deviceId.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.content.Context;
import android.content.Intent;

import com.ls.artemis.mobile.iccard.object.ICCardInfo;
import com.ls.pegasus.optimus.api.bluetooth.BluetoothICCardDevice;

public class BaseAction {

	private Context context;
	
	public BaseAction(Context context) {
		super();
		this.context = context;
	}
	/**
	 * The no-argument constructor leaves context null.
	 */
	public BaseAction() {
	}

	/* 读卡器蓝牙对象 */
	public static BluetoothICCardDevice cardDevice = null;

	/* 读卡器蓝牙sn */
	public static String deviceId = null;
	
	/* 机构名称 */
	public static String institutionName = null;
	
	/* 机构代码 */
	public static String institutionCode = null;
	
	/* openid */
	public static String openId;
	
	/* Token */
	public static String token;
	
	/* 当前存储的用户基本信息 */
	public static Intent savedUserInfoIntent = null;
	
	/* 卡信息 */
	public static ICCardInfo cardInfo;
	
}
