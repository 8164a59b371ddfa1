/*
 * Shows the write-card screen for a recharge and drives the write through RequireWriteCardAction.
 * Its labels come from the intent extras and from the static state in BaseAction. Tapping the
 * confirm button builds a confirmation dialog, and its OK path checks that Bluetooth is on and
 * that the shared card device is connected before it calls action.doAction. The action reports
 * back through the OnRequireWriteCardInterface callbacks. These switch between the progress dialog
 * and the success or failure dialogs. Success closes the screen, and failure keeps it open so the
 * user can write again.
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
import com.ls.artemis.mobile.rechargecardxiaoc.action.RequireWriteCardAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnRequireWriteCardInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.AlertDialogCustomBuilder;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DialogUtil;

/**
 * 写卡界面：
 * 1.提醒用户即将进行写卡操作(用户可以取消这次操作)
 * 2.负责与蓝牙设备写卡过程的UI处理(使用进度提示框进行处理)
 */
public class WriteCardViewActivity extends BaseActivity implements View.OnClickListener, OnRequireWriteCardInterface {

	@Override
	public int getResourceId() {
		return R.layout.main_b_recharge;
	}

	/* UI Views */
	private TextView institutionTV, totalGasTV, totalMoneyTV, cardNumTV;

	/* 确认写卡按钮 */
	private TextView writeCardTV;

	/**
	 * Created in initData, then used by the confirmation dialog to start the write and by onStop
	 * to clear its checkConnected flag.
	 */
	private RequireWriteCardAction action;

	/**
	 * Every dialog but dialogConfirm is built once from initView through initTipDialog;
	 * dialogConfirm is rebuilt on every tap of the write button, and dialogResultFailed is
	 * replaced each time a failure is shown.
	 */
	private AlertDialogCustomBuilder dialogTurnOnBluetooth, dialogConfirm, dialogConnectDevice,
			dialogResult, dialogResultFailed, dialogProgress;

	private BluetoothManager bluetoothManager;

	@Override
	public void initView() {
		titleTV.setText("写卡");
		titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));

		institutionTV = (TextView) findViewById(R.id.main_b_recharge_card_gas_institution_info);
		totalGasTV = (TextView) findViewById(R.id.main_b_recharge_card_gas_number);
		totalMoneyTV = (TextView) findViewById(R.id.main_b_recharge_card_gas_money);
		cardNumTV = (TextView) findViewById(R.id.main_b_recharge_card_gas_card_number);
		writeCardTV = (TextView) findViewById(R.id.main_b_recharge_card_gas_confirm_btn);
		writeCardTV.setText(getResources().getString(R.string.main_b_recharge_write_tv));

		// text赋值
		institutionTV.setText(String.format(getResources().getString(R.string.main_b_recharge_institution),
				BaseAction.institutionName));
		totalGasTV.setText(String.format(getResources().getString(R.string.main_b_recharge_gas),
				getIntent().getStringExtra("INTENT_EXTRA_NAME_GAS")));
		// The money extra goes through Integer.parseInt and back to text, so "0050" is shown as
		// "50"; a missing or non-numeric extra throws NumberFormatException while the view is
		// being set up.
		totalMoneyTV.setText(String.format(getResources().getString(R.string.main_b_recharge_money),
				String.valueOf(Integer.parseInt(getIntent().getStringExtra("INTENT_EXTRA_NAME_MONEY")))));
		// BaseAction.cardInfo must already be set before this screen opens, since its card number
		// is read here without a null check.
		cardNumTV.setText(String.format(getResources().getString(R.string.main_b_recharge_cardnum),
				BaseAction.cardInfo.getCardNo()));
		initTipDialog();
	}

	/**
	 * 确认蓝牙已经打开
	 */
	private boolean turnedOnBluetooth() {
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bluetoothManager.getAdapter();
		// Only STATE_ON counts, so an adapter that is still turning on makes the OK path show the
		// turn-on prompt instead of writing.
		return adapter.getState() == BluetoothAdapter.STATE_ON;
	}

	private void initTipDialog() {
		dialogConnectDevice = DialogUtil.initTipConnectDeviceDialog(this);
		dialogTurnOnBluetooth = DialogUtil.initTipTurnOnBleDialog(this);

		initProgressDialogView();
	}

	private void initConfirmRechargeDialog() {
		// The first listener is the cancel path; it puts back the normal write label, which
		// onWritingFailed may have changed to the rewrite label.
		dialogConfirm = DialogUtil.initConfirmRechargeDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogConfirm.getAlertDialog().dismiss();
				writeCardTV.setText(getResources().getString(R.string.main_b_recharge_write_tv));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				dialogConfirm.getAlertDialog().dismiss();
				// Checks run in order: Bluetooth must be on, then BaseAction.cardDevice must exist
				// and report STATE_CONNECTED, and only then does the write start; otherwise the
				// matching prompt dialog is shown.
				if (!turnedOnBluetooth()) {
					// 没有打开蓝牙则点击确定后弹出提示，提示是否打开蓝牙
					dialogTurnOnBluetooth.getAlertDialog().show();
				} else {
					// 打开蓝牙的情况下进行写卡请求
					if (null != BaseAction.cardDevice && BaseAction.cardDevice.connectState == BluetoothProfile.STATE_CONNECTED) {
						action.doAction();
					} else {
						dialogConnectDevice.getAlertDialog().show();
					}
				}
			}
		});
	}

	/**
	 * 初始化写卡进度及结果对话框
	 */
	private void initProgressDialogView() {
		dialogProgress = DialogUtil.initProgressDialog(this,
				R.string.dialog_3_progress_tip_write_card_info);
		dialogResult = DialogUtil.initSuccResultDialog(this, R.string.dialog_4_write_result_succ);
		dialogResultFailed = DialogUtil.initBaseErrorResultDialog(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		action = new RequireWriteCardAction(this, this);
	}

	@Override
	public void initLinsteners() {
		writeCardTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_b_recharge_card_gas_confirm_btn:
			// A new confirmation dialog is built on every tap, so its listeners always see the
			// current dialog fields.
			initConfirmRechargeDialog();
			break;
		}
	}

	@Override
	public void onWriting() {
		// The callbacks null-check dialogProgress, and they only show or dismiss dialogs when it
		// has been built.
		if (null != dialogProgress) {
			dialogProgress.getAlertDialog().show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the action's checkConnected flag whenever the screen leaves the foreground.
		action.checkConnected = false;
	}

	@Override
	public void onWritingSucc() {
		if (null != dialogProgress) {
			dialogProgress.dismissCustom();
			if (null != dialogResult) {
				dialogResult.getAlertDialog().show();
				// The success dialog stays up for 2500 ms, then the screen returns RESULT_CANCELED
				// to its caller and finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialogResult.getAlertDialog().dismiss();
						setResult(RESULT_CANCELED);
						finish();
					}
				}, 2500);
			}
		}
	}

	@Override
	public void onBleDisconnected() {
		if (null != dialogProgress) {
			dialogProgress.dismissCustom();
			// The toast is shown only when dialogProgress exists, after the progress dialog is
			// closed.
			Toast.makeText(this, getResources().getString(R.string.toast_1_ble_device_disconnected), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onWritingFailed(String errorCode) {
		if (null != dialogProgress) {
			dialogProgress.dismissCustom();
			if (null != dialogResultFailed) {
				// DialogUtil fills the failure dialog with errorCode and returns the one to keep;
				// it closes itself after 2000 ms while the screen stays open, and the button
				// switches to the rewrite label.
				dialogResultFailed = DialogUtil.showErrorResultDialog(this, errorCode, dialogResultFailed);
				dialogResultFailed.getAlertDialog().show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialogResultFailed.getAlertDialog().dismiss();
					}
				}, 2000);
				writeCardTV.setText(getResources().getString(R.string.main_b_recharge_rewrite_tv));
			}
		}
	}
}
