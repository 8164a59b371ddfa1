/*
 * Serves as the hub for card services. It shows either a prompt to add user info or the stored
 * city, institution and card number. That info arrives from CustomerInfoViewActivity as result
 * code 11 and is kept inside the static BaseAction.savedUserInfoIntent, so every onResume redraws
 * it through initData. The three service tiles open their screens only when BaseAction.cardInfo is
 * set; otherwise a tip dialog asks for user info. In the added state, the right title button
 * disconnects the device, clears the user info and reopens the info screen for a fresh read.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LogoutAction;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.AlertDialogCustomBuilder;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DialogUtil;

public class CustomerServiceViewActivity extends BaseActivity implements View.OnClickListener {
	private View titleRightV;
	private TextView titleRightTV;
	private RelativeLayout addUserInfoRL;
	private View addUserInfoAdded, addUserInfoNotAdd;
	private View remainGasView, rechargeGasRecordView, rechargeGasView;
	private ImageView remainGasViewIV, rechargeGasViewIV, rechargeGasRecordViewIV;
	private TextView remainGasViewTV, rechargeGasViewTV, rechargeGasRecordViewTV;
	private AlertDialogCustomBuilder tipAddUserInfoDialog;

	@Override
	public int getResourceId() {
		return R.layout.main_7_add_user_service_info;
	}

	/**
	 * The right title button starts hidden and without a listener. Only onCustomInfoGetted gives
	 * it one.
	 */
	@Override
	public void initView() {
		titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
		titleTV.setText(getResources().getString(R.string.title_1_title_name_user_service));
		titleRightV = findViewById(R.id.title_1_right_layout_btn);
		titleRightTV = (TextView) findViewById(R.id.title_1_right_text);
		titleRightTV.setVisibility(View.INVISIBLE);
		titleRightLayout.setOnClickListener(null);

		addUserInfoRL = (RelativeLayout) findViewById(R.id.main_7_add_user_service_info_layout_btn);

		addUserInfoAdded = findViewById(R.id.main_7_add_user_service_info_layout_added);
		addUserInfoNotAdd = findViewById(R.id.main_7_add_user_service_info_layout_not_add);
		remainGasView = findViewById(R.id.main_7_add_user_service_search_remain_gas);
		rechargeGasRecordView = findViewById(R.id.main_7_add_user_service_recharge_record);
		rechargeGasView = findViewById(R.id.main_7_add_user_service_recharge);
		resetUserServiceView();
		iniTipAddUserInfoDialog();
	}

	/**
	 * The three tiles share one item layout, so each icon and label is looked up inside its own
	 * tile using the same ids.
	 */
	private void resetUserServiceView() {
		addUserInfoAdded.setVisibility(View.GONE);
		addUserInfoNotAdd.setVisibility(View.VISIBLE);

		remainGasViewIV = (ImageView) remainGasView.findViewById(R.id.table_1_user_service_img);
		remainGasViewTV = (TextView) remainGasView.findViewById(R.id.table_1_user_service_tv);
		rechargeGasViewIV = (ImageView) rechargeGasView.findViewById(R.id.table_1_user_service_img);
		rechargeGasViewTV = (TextView) rechargeGasView.findViewById(R.id.table_1_user_service_tv);
		rechargeGasRecordViewIV = (ImageView) rechargeGasRecordView.findViewById(R.id.table_1_user_service_img);
		rechargeGasRecordViewTV = (TextView) rechargeGasRecordView.findViewById(R.id.table_1_user_service_tv);

		remainGasViewIV.setImageResource(R.drawable.syql_2x);
		rechargeGasViewIV.setImageResource(R.drawable.xk_2x);
		rechargeGasRecordViewIV.setImageResource(R.drawable.xkjlcx_2x);
		remainGasViewTV.setText(getResources().getString(R.string.main_7_add_user_service_remain_gas_search));
		rechargeGasViewTV.setText(getResources().getString(R.string.main_7_add_user_service_recharge_gas));
		rechargeGasRecordViewTV.setText(getResources().getString(R.string.main_7_add_user_service_recharge_record));
	}

	private void iniTipAddUserInfoDialog() {
		tipAddUserInfoDialog = DialogUtil.initTipAddUserInfoDialog(this);
	}

	/**
	 * The saved info is an Intent stored as a Parcelable extra inside another Intent. Whether that
	 * inner Intent is present alone decides the added state, whatever BaseAction.cardInfo holds.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		if (BaseAction.savedUserInfoIntent != null && BaseAction.savedUserInfoIntent.getParcelableExtra("SAVED_CUSTOM_SERV_INFO") != null) {
			onCustomInfoGetted((Intent) BaseAction.savedUserInfoIntent.getParcelableExtra("SAVED_CUSTOM_SERV_INFO"));
		} else {
			onCustomInfoNotGet();
		}
	}

	@Override
	public void initLinsteners() {
		remainGasView.setOnClickListener(this);
		rechargeGasRecordView.setOnClickListener(this);
		rechargeGasView.setOnClickListener(this);
		// The add-info row is clickable only when nothing is saved. Because initData runs again on
		// every resume, onCustomInfoGetted and onCustomInfoNotGet also switch this listener.
		if (BaseAction.savedUserInfoIntent == null || BaseAction.savedUserInfoIntent.getParcelableExtra("SAVED_CUSTOM_SERV_INFO") == null) {
			addUserInfoRL.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// What this screen returns is handled in onActivityResult, where code 11 carries the read
		// card.
		case R.id.main_7_add_user_service_info_layout_btn:
			intent = new Intent(this, CustomerInfoViewActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.main_7_add_user_service_search_remain_gas:
			goToServiceActivities(RadiusVolumeViewActivity.class);
			break;
		case R.id.main_7_add_user_service_recharge:
			goToServiceActivities(PreloadViewActivity.class);
			break;
		case R.id.main_7_add_user_service_recharge_record:
			goToServiceActivities(CustomerWriteCardRecordViewActivity.class);
			break;
		// Disconnects the device and clears the user info through LogoutAction, then reopens the
		// info screen for a new read.
		case R.id.title_1_right_layout_btn:
			new LogoutAction(this).disconnectBle();
			new LogoutAction(this).clearUserInfo();
			intent = new Intent(this, CustomerInfoViewActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * initData ignores its argument, so null is passed. Running it here redraws the header from
	 * the saved state each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData(null);
	}

	/**
	 * Code 11 comes only with a read card number. The returned Intent is drawn at once and wrapped
	 * into savedUserInfoIntent; since onActivityResult runs before onResume, the initData call in
	 * onResume then finds it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 11:
			onCustomInfoGetted(data);
			BaseAction.savedUserInfoIntent = new Intent();
			BaseAction.savedUserInfoIntent.putExtra("SAVED_CUSTOM_SERV_INFO", data);
			break;
		}
	}

	private void onCustomInfoNotGet() {
		addUserInfoAdded.setVisibility(View.GONE);
		addUserInfoNotAdd.setVisibility(View.VISIBLE);
		titleRightTV.setVisibility(View.GONE);
		titleRightLayout.setOnClickListener(null);
		addUserInfoRL.setOnClickListener(this);
	}

	/**
	 * Formats the three string resources with the extras that doSelfFinish put in. It also removes
	 * the add row's listener, so changing the card afterwards has to go through the exchange
	 * button.
	 */
	private void onCustomInfoGetted(Intent intent) {
		addUserInfoAdded.setVisibility(View.VISIBLE);
		addUserInfoNotAdd.setVisibility(View.GONE);
		titleRightTV.setVisibility(View.VISIBLE);
		titleRightTV.setText(R.string.title_1_right_text_exchange);
		titleRightLayout.setOnClickListener(this);

		TextView cityTV = (TextView) addUserInfoAdded.findViewById(R.id.main_7_city_info);
		TextView institutionTV = (TextView) addUserInfoAdded.findViewById(R.id.main_7_institution_info);
		TextView cardNumTV = (TextView) addUserInfoAdded.findViewById(R.id.main_7_card_num_info);

		cityTV.setText(String.format(getResources().getString(R.string.main_7_add_user_service_city), intent.getStringExtra("READ_CARD_NUM_CITY")));
		institutionTV.setText(String.format(getResources().getString(R.string.main_7_add_user_service_institution), intent.getStringExtra("READ_CARD_NUM_INSTITUTION")));
		cardNumTV.setText(String.format(getResources().getString(R.string.main_7_add_user_service_card_num), intent.getStringExtra("READ_CARD_NUM_CARD_NUM")));
		addUserInfoRL.setOnClickListener(null);
	}

	/**
	 * Entering a service needs a read card in BaseAction.cardInfo, not only the saved header info.
	 * Without it, the tip dialog is shown and no screen opens.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void goToServiceActivities(final Class targetActivity) {
		if (BaseAction.cardInfo == null) {
			tipAddUserInfoDialog.getAlertDialog().show();
		} else {
			Intent intent = new Intent(this, targetActivity);
			startActivity(intent);
		}
	}
}
