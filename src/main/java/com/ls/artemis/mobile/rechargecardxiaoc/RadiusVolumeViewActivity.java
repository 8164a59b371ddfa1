/*
 * Reads a card's remaining volume through a Bluetooth reader and shows it next to the institution
 * name and card number held in static fields of BaseAction. initView fills the info lines and
 * shows a tip dialog when Bluetooth is off or when the reader in BaseAction.cardDevice is missing
 * or not connected. Each press of the read button calls the action's doAction. The results come
 * back through OnReadingVolume, OnReadSucc, onReadFailed and onBleDisconnected, which manage the
 * progress and result dialogs. Those dialogs are built only when a read starts, so the later
 * callbacks check for null first.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.ReadCardRadiusVolumeAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnRequireRadiusVolumeInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.AlertDialogCustomBuilder;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DialogUtil;

public class RadiusVolumeViewActivity extends BaseActivity implements
		View.OnClickListener, OnRequireRadiusVolumeInterface {

	private TextView readTV;
	private TextView readGasNumTV;
	private TextView institutionTV;
	private TextView cardNumTV;
	private BluetoothManager bluetoothManager;

	private AlertDialogCustomBuilder dialogReading;
	private AlertDialogCustomBuilder dialogReadingFinished;
	private AlertDialogCustomBuilder dialogReadingFinishedFailed;
	private ReadCardRadiusVolumeAction action;
	private AlertDialogCustomBuilder dialogConnectDevice;
	private AlertDialogCustomBuilder dialogTurnOnBluetooth;

	@Override
	public int getResourceId() {
		return R.layout.main_a_read_card_gas;
	}

	@Override
	public void initView() {
		// 设置title栏名称
		titleTV.setText(getResources().getString(R.string.title_1_title_name_remain_gas));
		titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));

		readTV = (TextView) findViewById(R.id.main_a_read_card_gas_confirm_btn);
		readGasNumTV = (TextView) findViewById(R.id.main_a_read_card_gas_remain_gas_info);
		institutionTV = (TextView) findViewById(R.id.main_a_read_card_gas_institution_info);
		cardNumTV = (TextView) findViewById(R.id.main_a_read_card_gas_number_info);

		// The volume line starts with a placeholder; only resetCustomInfoView replaces it with a
		// value read from the card.
		readGasNumTV.setText(String.format(getResources().getString(R.string.main_a_read_card_gas_number_tv), "未读取"));
		
		initCustomInfoView();
		
		// 首次提示连接读卡器相关操作
		initTipDialog(); // 提示信息弹窗

		// At most one tip dialog appears, and the prompt to turn on Bluetooth takes priority. The
		// connect prompt shows only when Bluetooth is on and there is no reader or its
		// connectState is not BluetoothProfile.STATE_CONNECTED.
		if (!turnedOnBluetooth()) {
			dialogTurnOnBluetooth.getAlertDialog().show();
		} else if (BaseAction.cardDevice == null || BaseAction.cardDevice.connectState != BluetoothProfile.STATE_CONNECTED) {
			dialogConnectDevice.getAlertDialog().show();
		}
	}

	private void initCustomInfoView() {
		// With no card info yet, the institution and card number lines keep their layout text.
		if(BaseAction.cardInfo != null) {
			readGasNumTV.setText(String.format(getResources().getString(R.string.main_a_read_card_gas_number_tv), "未读取"));
			institutionTV.setText(String.format(getResources().getString(R.string.main_d_recharge_institution), BaseAction.institutionName));
			cardNumTV.setText(String.format(getResources().getString(R.string.main_d_recharge_cardnum), BaseAction.cardInfo.getCardNo()));
		}
	}
	
	private void resetCustomInfoView() {
		if(BaseAction.cardInfo != null) {
			// Appends a litre suffix to the card value, so a value of 35 shows as 35L inside the
			// formatted string.
			readGasNumTV.setText(String.format(getResources().getString(R.string.main_a_read_card_gas_number_tv), BaseAction.cardInfo.getCardValue() + "L"));
		}
	}
	
	private boolean turnedOnBluetooth() {
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Only STATE_ON counts, so an adapter that is still turning on is treated as off.
		return bluetoothManager.getAdapter().getState() == BluetoothAdapter.STATE_ON;
	}
	
	private void initTipDialog() {
		dialogConnectDevice = DialogUtil.initTipConnectDeviceDialog(this);
		dialogTurnOnBluetooth = DialogUtil.initTipTurnOnBleDialog(this);
	}

	private void initDialogView() {
		// 读卡中弹窗
		dialogReading = DialogUtil.initProgressDialog(this, R.string.dialog_3_progress_tip_read_card_info);

		// 读卡成功弹窗
		dialogReadingFinished = DialogUtil.initSuccResultDialog(this, R.string.dialog_4_read_result_tip_succ);
		
		// 读卡失败弹窗
		dialogReadingFinishedFailed = DialogUtil.initBaseErrorResultDialog(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The action is created without starting a read; reads begin only from the button.
		action = new ReadCardRadiusVolumeAction(this, this);
	}

	@Override
	public void initLinsteners() {
		readTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_a_read_card_gas_confirm_btn:
			action.doAction();
			break;

		default:
			break;
		}
	}

	@Override
	public void OnReadingVolume() {
		// New dialogs are built on every read and replace the previous ones.
		initDialogView();
		dialogReading.getAlertDialog().show();
	}

	@Override
	public void OnReadSucc() {
		// Before the first read dialogReading is null, so a callback that arrives then does
		// nothing, not even updating the volume line.
		if (dialogReading == null) {
			return;
		}

		dialogReading.dismissCustom();

		dialogReadingFinished.getAlertDialog().show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialogReadingFinished.getAlertDialog().dismiss();
			}
		}, 1000);
		
		resetCustomInfoView();
	}

	@Override
	public void onReadFailed(String errorCode) {
		if (dialogReading == null) {
			return;
		}

		dialogReading.dismissCustom();

		// The helper receives the error code and the current failure dialog and returns the dialog
		// to show, which replaces the field. That dialog stays up for 2000 ms, twice as long as
		// the success dialog.
		dialogReadingFinishedFailed = DialogUtil.showErrorResultDialog(this, errorCode, dialogReadingFinishedFailed);
		
		dialogReadingFinishedFailed.getAlertDialog().show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialogReadingFinishedFailed.getAlertDialog().dismiss();
			}
		}, 2000);
	}

	@Override
	public void onBleDisconnected() {
		// A disconnect before any read shows no toast, because no dialog exists yet.
		if (dialogReading == null) {
			return;
		}

		dialogReading.dismissCustom();

		Toast.makeText(this, getResources().getString(R.string.toast_1_ble_device_disconnected), Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Runs whenever the activity leaves the screen and clears the action's checkConnected
		// field.
		action.checkConnected = false;
	}
}
