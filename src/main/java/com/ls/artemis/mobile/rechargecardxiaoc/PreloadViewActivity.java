/*
 * Lists records fetched by RequirePreloadRecordsAction, lets the user mark one, and opens
 * WriteCardViewActivity with that record's payment, amount, serial and institution number as
 * extras. The action gets this activity as its listener, so each doAction call ends in onReading
 * followed by onReadSucc or onReadFailed. Those callbacks switch between the empty and list
 * layouts and attach the action's adapter to the list. The flagFirstGetted field is shared by
 * these callbacks: while it is true the progress and success dialogs appear, and pull-to-refresh
 * leaves it false so that refreshes update quietly. initLinsteners needs initView to have run
 * first, because it uses the widgets found there.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.RequirePreloadRecordsAction;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnReadPreloadInfoInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.AlertDialogCustomBuilder;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DialogUtil;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.ToastUtil;
import com.ls.artemis.mobile.rechargecardxiaoc.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PreloadViewActivity extends BaseActivity  implements AdapterView.OnItemClickListener,
																		View.OnClickListener, OnReadPreloadInfoInterface, XListView.IXListViewListener {

	private XListView preloadGasInfoLV;
	private View preloadGasInfoIsEmptyV;
	private View preloadGasInfoNotEmptyV;
	private TextView confirmWriteTV;
	private View listBorderV;

	/**
	 * True for a load the user should see as blocking. It starts true, is set again when
	 * WriteCardViewActivity returns with result 0, and is cleared by the first success or failure
	 * callback.
	 */
	private boolean flagFirstGetted = true;
	private RequirePreloadRecordsAction action;
	private AlertDialogCustomBuilder dialogProgress;
	private AlertDialogCustomBuilder dialogResult;

	@Override
	public int getResourceId() {
		return R.layout.main_9_preload;
	}

	@Override
	public void initView() {
		titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
		titleTV.setText(getResources().getString(R.string.title_1_title_name_recharge_gas));

		preloadGasInfoLV = (XListView) findViewById(R.id.main_9_preload_listview);
		// The header shows this fixed text until a load finishes; both result callbacks then
		// replace it with the current HH:mm.
		preloadGasInfoLV.setRefreshTime("从未");
		// Only pull-down refresh is used and pull-up loading stays off, which is why onLoadMore is
		// empty.
		preloadGasInfoLV.setPullLoadEnable(false);
		preloadGasInfoLV.setPullRefreshEnable(true);

		confirmWriteTV = (TextView) findViewById(R.id.main_9_preload_confirm_btn);
		listBorderV = findViewById(R.id.main_9_preload_bottom_border);

		preloadGasInfoIsEmptyV = findViewById(R.id.main_9_preload_items_empty_tips);
		preloadGasInfoNotEmptyV = findViewById(R.id.main_9_preload_not_empty_layout);

		initProgressDialog();
	}

	private void initProgressDialog() {
		dialogProgress = DialogUtil.initProgressDialog(this, R.string.dialog_3_progress_tip_read_preload_info);
		dialogProgress.getAlertDialog().setOnKeyListener(dialogProgress);

		// 读取预充值信息成功弹窗
		dialogResult = DialogUtil.initSuccResultDialog(this, R.string.dialog_4_read_preload_info_succ);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so the back key acts once per press and not again on
		// release.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While the progress dialog shows, back never closes the activity. The dialog is
				// dismissed only when ToastUtil.doubleCancel returns true, and the key is consumed
				// either way.
				if (dialogProgress.getAlertDialog().isShowing()) {
					if (ToastUtil.doubleCancel(this)) {
						dialogProgress.getAlertDialog().dismiss();
					}

					return true;
				}

				finish();

				return true;
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The activity serves as both the context and the callback target, and doAction starts the
		// first fetch at once.
		action = new RequirePreloadRecordsAction(this, this);
		action.doAction();
	}

	@Override
	public void initLinsteners() {
		preloadGasInfoLV.setOnItemClickListener(this);
		preloadGasInfoLV.setXListViewListener(this);
		confirmWriteTV.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter keeps the chosen position, and invalidateViews redraws the visible rows so
		// the mark moves without rebuilding the adapter.
		action.getAdapter().setItemIfChoosen(position);
		preloadGasInfoLV.invalidateViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is the value of Activity.RESULT_CANCELED, so a write screen that finishes
		// without setting a result also reloads the list. The flag is set first so that this
		// reload shows the progress and success dialogs.
		switch (resultCode) {
		case 0: // 再次刷新列表
			flagFirstGetted = true;
			action.doAction();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_9_preload_confirm_btn:
			// 当前没有选择项时，不进行跳转
			if ((Integer) action.getAdapter().getChoosenItem()[1] == -1) {
				Toast.makeText(this, "请选择一条记录", Toast.LENGTH_SHORT).show();
				break;
			}

			// Each extra reads the marked Record by indexing the array from slot 0 with the index
			// in slot 1. The institution number may be null; it is logged only when present but is
			// always put in the intent.
			Intent intent = new Intent(this, WriteCardViewActivity.class);
			intent.putExtra("INTENT_EXTRA_NAME_MONEY", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getPayment());
			Log.i("金钱", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getPayment());
			intent.putExtra("INTENT_EXTRA_NAME_GAS", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getAmount());
			Log.i("气量", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getAmount());
			intent.putExtra("INTENT_EXTRA_NAME_ORDER", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getAlipaySerial());
			Log.i("流水号", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getAlipaySerial());
			if(((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getInstitutionNo() != null){
				Log.i("机构", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getInstitutionNo());
			}
			intent.putExtra("INTENT_EXTRA_NAME_INSTITUTION", ((Record[]) action.getAdapter().getChoosenItem()[0])[(Integer) (action.getAdapter().getChoosenItem()[1])].getInstitutionNo());
			
			// The outcome of the write screen arrives in onActivityResult under request code 0.
			startActivityForResult(intent, 0);

			break;

		default:
			break;
		}
	}

	@Override
	public void onReading() {
		if (flagFirstGetted) {
			// The progress dialog is shown through a posted runnable after 50 ms rather than at
			// once, unless the result has already come.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (flagFirstGetted) dialogProgress.getAlertDialog().show();
				}
			}, 50);

			// During a blocking load the list area is hidden and the empty tip is shown until a
			// result callback decides the layout.
			preloadGasInfoNotEmptyV.setVisibility(View.GONE);
			preloadGasInfoIsEmptyV.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onReadSucc() {
		if (flagFirstGetted) {
			flagFirstGetted = false;

			// If the dialog was never built, the method returns here before the list or the layout
			// is updated.
			if (dialogProgress == null) {
				return;
			}

			dialogProgress.dismissCustom();

			dialogResult.getAlertDialog().show();
			// The success dialog closes itself after 1000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialogResult.getAlertDialog().dismiss();
				}
			}, 1000);
		}

		// A null adapter counts as empty, just like one with zero rows. In that case the confirm
		// button and border are hidden, the list gets the gray background and a toast reports no
		// records; otherwise the white list and the confirm button are shown.
		if (action.getAdapter() == null || action.getAdapter().getCount() == 0) {
			preloadGasInfoNotEmptyV.setVisibility(View.VISIBLE);
			preloadGasInfoLV.setBackgroundColor(getResources().getColor(R.color.gray_1_bg));
			confirmWriteTV.setVisibility(View.GONE);
			listBorderV.setVisibility(View.GONE);
			preloadGasInfoIsEmptyV.setVisibility(View.VISIBLE);

			Toast.makeText(PreloadViewActivity.this, "预充值记录为空！", Toast.LENGTH_SHORT).show();
		} else {
			preloadGasInfoNotEmptyV.setVisibility(View.VISIBLE);
			preloadGasInfoLV.setBackgroundColor(getResources().getColor(android.R.color.white));
			confirmWriteTV.setVisibility(View.VISIBLE);
			listBorderV.setVisibility(View.VISIBLE);
			preloadGasInfoIsEmptyV.setVisibility(View.GONE);
		}

		// Runs in both branches, so the list can also receive a null or empty adapter. stopRefresh
		// ends the pull-down header's refresh state after a pull.
		preloadGasInfoLV.setAdapter(action.getAdapter());
		preloadGasInfoLV.invalidateViews();
		preloadGasInfoLV.stopRefresh();

		// The refresh label becomes the current hours and minutes, for example 09:05.
		preloadGasInfoLV.setRefreshTime(new SimpleDateFormat("HH:mm", Locale.CHINA).format(Calendar.getInstance(Locale.CHINA).getTime()));
	}

	@Override
	public void onReadFailed() {
		if (flagFirstGetted) {
			flagFirstGetted = false;

			if (dialogProgress == null) {
				return;
			}

			dialogProgress.dismissCustom();
		}

		// Failure always shows the empty layout and the toast, on the first load and on refreshes
		// alike, then attaches whatever adapter the action holds.
		preloadGasInfoNotEmptyV.setVisibility(View.VISIBLE);
		preloadGasInfoLV.setBackgroundColor(getResources().getColor(R.color.gray_1_bg));
		confirmWriteTV.setVisibility(View.GONE);
		listBorderV.setVisibility(View.GONE);
		preloadGasInfoIsEmptyV.setVisibility(View.VISIBLE);

		Toast.makeText(PreloadViewActivity.this, "预充值记录获取失败！", Toast.LENGTH_SHORT).show();

		preloadGasInfoLV.setAdapter(action.getAdapter());
		preloadGasInfoLV.invalidateViews();
		preloadGasInfoLV.stopRefresh();

		preloadGasInfoLV.setRefreshTime(new SimpleDateFormat("HH:mm", Locale.CHINA).format(Calendar.getInstance(Locale.CHINA).getTime()));
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads without setting flagFirstGetted, so no progress or success dialog
		// appears for it.
		action.doAction();
	}

	@Override
	public void onLoadMore() {
	}
}
