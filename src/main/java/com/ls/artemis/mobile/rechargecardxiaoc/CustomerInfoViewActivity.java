/*
 * Lets the user read a gas card number from a Bluetooth card device and hand it, with a fixed city
 * and institution, back to the screen that opened it. A tap on the read row checks that the
 * adapter is on and a device is connected, then starts ReadCardNumberAction. The action reports
 * back through the OnReadUserInfoInterface callbacks, which swap the progress and result dialogs
 * and show the number from BaseAction.cardInfo. The switch-device button opens
 * BluetoothListActivity, and a successful connection starts a device version check that reports
 * through the update callbacks. Static BaseAction fields hold the device, the card and the
 * institution, and every exit goes through doSelfFinish.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.DeviceRequestUpdateAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LogoutAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.ReadCardNumberAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnReadUserInfoInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnRequestDeviceUpdateLinstener;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.AlertDialogCustomBuilder;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DialogUtil;

import java.util.Calendar;

public class CustomerInfoViewActivity extends BaseActivity implements View.OnClickListener, OnReadUserInfoInterface, OnRequestDeviceUpdateLinstener {
	private TextView cardnumTV, rightTV;
	private TextView cardnumReadTV;
	private TextView cardnumTagTV;
	private TextView cityTagTV, cityChoosenTV;
	private ImageView cityIV;
	private TextView institutionTagTV, institutionChoosenTV;
	private ImageView institutionIV;
	private ReadCardNumberAction action;
	private ProgressDialog progressDialog;
	private BluetoothManager bluetoothManager;
	private long time = 0;
	private TextView confirmTV;
	private AlertDialogCustomBuilder dialogReading, dialogReadingFinished, dialogReadingFinishedFailed;
	private AlertDialogCustomBuilder dialogTurnOnBluetooth;
	private AlertDialogCustomBuilder dialogConnectDevice;
	private DeviceRequestUpdateAction deviceUpdateAction;
	private AlertDialog.Builder updateProgressDialog;
	private RelativeLayout cityLayout;
	private RelativeLayout institutionLayout;
	private RelativeLayout cardNumberLayout;
	private View rightV;

	@Override
	public int getResourceId() {
		return R.layout.main_6_get_user_service_info;
	}

	/**
	 * The right title button is shown only while BaseAction.cardDevice exists and its connectState
	 * is not STATE_DISCONNECTED. onResume repeats the same test so the button follows connections
	 * made on other screens.
	 */
	@Override
	public void initView() {
		titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
		cityLayout = (RelativeLayout) findViewById(R.id.main_6_get_user_service_info_city_layout);
		institutionLayout = (RelativeLayout) findViewById(R.id.main_6_get_user_service_info_institution_layout);
		cardNumberLayout = (RelativeLayout) findViewById(R.id.main_6_get_user_service_info_cardnum_layout);
		confirmTV = (TextView) findViewById(R.id.main_6_confirm_tv);
		rightTV = (TextView) findViewById(R.id.title_1_right_text);
		rightV = findViewById(R.id.title_1_right_layout_btn);
		if (BaseAction.cardDevice == null || BaseAction.cardDevice.connectState == BluetoothProfile.STATE_DISCONNECTED) {
			rightTV.setVisibility(View.INVISIBLE);
		} else {
			rightTV.setVisibility(View.VISIBLE);
		}
		rightTV.setText(getResources().getString(R.string.title_1_right_text_exchange_device));

		initCityView();
		initInstitutionView();
		initCardNumView();
	}

	/**
	 * Builds the two Bluetooth tip dialogs that onClick shows, so it has to run before any click
	 * is handled.
	 */
	private void initTipDialog() {
		initTipConnectDialog();
		initTipConnectTurnOnBleDialog();
	}

	private void initCityView() {
		cityChoosenTV = (TextView) cityLayout.findViewById(R.id.list_5_user_service_info_right);
		cityChoosenTV.setText("杭州");
		cityIV = (ImageView) cityLayout.findViewById(R.id.list_5_user_service_info_img);
		cityIV.setImageResource(R.drawable.szcs_2x);
		cityTagTV = (TextView) cityLayout.findViewById(R.id.list_5_user_service_info_left);
		cityTagTV.setText("所在城市");
	}

	private void initCardNumView() {
		cardnumReadTV = (TextView) findViewById(R.id.list_6_user_service_info_cardnum_read_tv);
		cardnumTagTV = (TextView) findViewById(R.id.list_6_user_service_info_cardnum_tag);
		cardnumTV = (TextView) findViewById(R.id.list_6_user_service_info_cardnum_tv);

		cardnumReadTV.setText("读取卡号");
		cardnumTagTV.setText("卡号");
		cardnumTV.setText("未读取");
	}

	/**
	 * Besides drawing the row, this writes the institution name and a fixed code into static
	 * BaseAction fields, so they become shared state as soon as the view is built.
	 */
	private void initInstitutionView() {
		institutionTagTV = (TextView) institutionLayout.findViewById(R.id.list_5_user_service_info_left);
		institutionTagTV.setText("所在机构");
		
		institutionChoosenTV = (TextView) institutionLayout.findViewById(R.id.list_5_user_service_info_right);
		institutionChoosenTV.setText("港华燃气");

		institutionIV = (ImageView) institutionLayout.findViewById(R.id.list_5_user_service_info_img);
		institutionIV.setImageResource(R.drawable.szjg_2x);
		
		// The name is read back from the TextView, so changing the displayed text also changes
		// what BaseAction holds.
		BaseAction.institutionName = institutionChoosenTV.getText().toString();
		BaseAction.institutionCode = "towngas-hz";

	}

	/**
	 * The read action gets this activity both as its context and as the callback target. The three
	 * read dialogs are built once here and reused for every read.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		action = new ReadCardNumberAction(this, this);
		initTipDialog();
		dialogReading = DialogUtil.initProgressDialog(this, R.string.dialog_3_progress_tip_read_card_info);
		dialogReadingFinished = DialogUtil.initSuccResultDialog(this, R.string.dialog_4_read_result_tip_succ);
		dialogReadingFinishedFailed = DialogUtil.initBaseErrorResultDialog(this);
	}

	/**
	 * These listeners need the views looked up in initView. rightV is the clickable title area and
	 * rightTV is only its label.
	 */
	@Override
	public void initLinsteners() {
		cityLayout.setOnClickListener(this);
		institutionLayout.setOnClickListener(this);
		cardnumReadTV.setOnClickListener(this);
		confirmTV.setOnClickListener(this);
		titleBackLayout.setOnClickListener(this);
		rightV.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseAction.cardDevice == null || BaseAction.cardDevice.connectState == BluetoothProfile.STATE_DISCONNECTED) {
			rightTV.setVisibility(View.INVISIBLE);
		} else {
			rightTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.list_6_user_service_info_cardnum_read_tv:
			// Reading needs the adapter on and the device in STATE_CONNECTED. Any other device
			// state, connecting included, shows the connect-device tip instead.
			if (turnedOnBluetooth()) {
				if (BaseAction.cardDevice == null || BaseAction.cardDevice.connectState != BluetoothProfile.STATE_CONNECTED) {
					dialogConnectDevice.getAlertDialog().show();
				} else {
					// The doingAction guard stops a second read from starting while one is
					// running, so repeated taps are ignored.
					if (!action.doingAction){
						action.doAction();
					}
				}
			} else {
				dialogTurnOnBluetooth.getAlertDialog().show();
			}
			break;
		case R.id.main_6_confirm_tv:
			// cardInfo lives in static BaseAction, so a card read during an earlier visit can also
			// satisfy this check.
			if (BaseAction.cardInfo == null) {
				Toast.makeText(this, "请补全用户信息！", Toast.LENGTH_SHORT).show();
			} else {
				doSelfFinish();
			}
			break;
		case R.id.title_1_back_layout_btn:
			doSelfFinish();
			break;
		case R.id.title_1_right_layout_btn:
			// Any current connection is dropped before the device list opens. onActivityResult
			// handles what the list returns.
			if (turnedOnBluetooth()) {
				if (BaseAction.cardDevice != null && BaseAction.cardDevice.connectState == BluetoothProfile.STATE_CONNECTED) {
					new LogoutAction(this).disconnectBle();
				}
				intent = new Intent(this, BluetoothListActivity.class);
				startActivityForResult(intent, 0);
			} else {
				dialogTurnOnBluetooth.getAlertDialog().show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		doSelfFinish();
	}

	/**
	 * Result code 11, with the card number and the city and institution text, is set only when a
	 * card number exists. Otherwise the activity finishes without setResult, and the caller gets
	 * the default canceled result.
	 */
	private void doSelfFinish() {
		Intent data = new Intent();
		if (BaseAction.cardInfo != null && BaseAction.cardInfo.getCardNo() != null) {
			data.putExtra("READ_CARD_NUM_CARD_NUM", BaseAction.cardInfo.getCardNo());
			data.putExtra("READ_CARD_NUM_CITY", cityChoosenTV.getText());
			data.putExtra("READ_CARD_NUM_INSTITUTION", institutionChoosenTV.getText());
			setResult(11, data);
		}
		finish();
	}

	/**
	 * The manager is fetched on every call. Only STATE_ON counts, so an adapter that is still
	 * turning on is treated as off.
	 */
	private boolean turnedOnBluetooth() {
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		return bluetoothManager.getAdapter().getState() == BluetoothAdapter.STATE_ON;
	}

	private void initTipConnectTurnOnBleDialog() {
		dialogTurnOnBluetooth = DialogUtil.initTipTurnOnBleDialog(this);
	}

	private void initTipConnectDialog() {
		dialogConnectDevice = DialogUtil.initTipConnectDeviceDialog(this);
	}

	/**
	 * Only result code 2 is handled, and it marks a successful connection that then starts a
	 * device version check. Any other code, such as backing out of the list, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 2:
			Toast.makeText(CustomerInfoViewActivity.this, "蓝牙连接成功！", Toast.LENGTH_SHORT).show();
			deviceUpdateAction = new DeviceRequestUpdateAction(this, this);
			deviceUpdateAction.doAction();
			break;
		}
	}

	/**
	 * Clears the read action's checkConnected flag every time this screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		action.checkConnected = false;
	}

	/**
	 * Each of the later read callbacks closes the reading dialog opened here.
	 */
	@Override
	public void onReadingCardNumber() {
		dialogReading.getAlertDialog().show();
	}

	/**
	 * BaseAction.cardInfo is read directly here, so the action must have set it before this
	 * callback. The success dialog closes itself after 1000 ms through a Handler on the calling
	 * thread's looper.
	 */
	@Override
	public void onReadCardSucc() {
		if (dialogReading != null) {
			dialogReading.dismissCustom();
			dialogReadingFinished.getAlertDialog().show();
			cardnumTV.setText(BaseAction.cardInfo.getCardNo());
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialogReadingFinished.getAlertDialog().dismiss();
				}
			}, 1000);
		}
	}

	@Override
	public void onBleDisconnected() {
		if (dialogReading != null) {
			dialogReading.dismissCustom();
			Toast.makeText(this, getResources().getString(R.string.toast_1_ble_device_disconnected), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The error builder is passed into showErrorResultDialog and replaced by what it returns, and
	 * that returned dialog is the one shown. It closes after 2000 ms.
	 */
	@Override
	public void onReadCardFailed(String errorCode) {
		if (dialogReading != null) {
			dialogReading.dismissCustom();
			dialogReadingFinishedFailed = DialogUtil.showErrorResultDialog(this, errorCode, dialogReadingFinishedFailed);
			dialogReadingFinishedFailed.getAlertDialog().show();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialogReadingFinishedFailed.getAlertDialog().dismiss();
				}
			}, 2000);
		}
	}

	/**
	 * progressDialog is assigned only in onCheckDeviceVersion, so this callback and the failure,
	 * mkdir and latest-version callbacks rely on that call coming first. "Update now" opens
	 * DeviceUpdateActivity with the start-update extra, and the other button only closes the
	 * dialog.
	 */
	@Override
	public void onUpdateDevice() {
		if (progressDialog.isShowing()) {

			progressDialog.dismiss();

		}
		updateProgressDialog = new AlertDialog.Builder(CustomerInfoViewActivity.this);
		final AlertDialog alertDialog = updateProgressDialog.create();
		updateProgressDialog.setTitle("是否更新设备新版本?");
		updateProgressDialog.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				Intent intent = new Intent(CustomerInfoViewActivity.this, DeviceUpdateActivity.class);
				intent.putExtra("INTENT_EXTRA_START_UPDATE_DEVICE", "INTENT_EXTRA_START_UPDATE_DEVICE");
				startActivity(intent);
			}
		});
		updateProgressDialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();

			}
		});
		updateProgressDialog.show();
	}

	@Override
	public void onRequestFailed() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, getResources().getString(R.string.toast_1_request_failed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onMkDirFailed() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, getResources().getString(R.string.toast_1_mkdir_failed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onLastestVersion() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, getResources().getString(R.string.toast_1_lastest_version), Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the version-check progress dialog that the other update callbacks later dismiss.
	 */
	@Override
	public void onCheckDeviceVersion() {
		progressDialog = ProgressDialog.show(CustomerInfoViewActivity.this, "设备版本检测中", null);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// time starts at 0, so the first press always shows the toast and stores its
					// time, say 10000 ms. A press at 11500 ms gives 1500, which is under 3000, and
					// dismisses the dialog. A press at 14000 ms gives 4000, so it only shows the
					// toast again and restarts the window.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// A second back press within 3 seconds cancels the check
						if (Calendar.getInstance().getTimeInMillis() - time >= 3000) {
							Toast.makeText(CustomerInfoViewActivity.this, "再按一次取消操作", Toast.LENGTH_SHORT).show();
							time = Calendar.getInstance().getTimeInMillis();
						} else {
							progressDialog.dismiss();
						}
					}
				}
				// Returning true consumes every key, so the back key acts on the dialog only
				// through the double-press logic above.
				return true;
			}
		});
	}
}
