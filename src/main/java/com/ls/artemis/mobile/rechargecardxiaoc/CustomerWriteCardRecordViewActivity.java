/*
 * Shows the current card's customer order records in an expandable list that stays fully expanded
 * and can be refreshed by swiping down. A RequireCustomerWriteCardRecordsAction runs the read and
 * owns the list adapter. This activity implements the callback interface and reacts to the read
 * states in onReadingInfo, onReadSucc, onReadSuccEmpty and onReadFailed. The flagFirstLoad field
 * separates the first load from later swipe refreshes. The first load shows a progress dialog,
 * then a one-second result dialog or a toast; a later refresh only stops the refresh spinner. Each
 * outcome sets the action's adapter on the list and shows the empty-tip view when there is nothing
 * to display.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.RequireCustomerWriteCardRecordsAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnGetCustomOrderInfoInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.AlertDialogCustomBuilder;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DialogUtil;

import java.util.Calendar;

public class CustomerWriteCardRecordViewActivity extends BaseActivity
        implements ExpandableListView.OnGroupCollapseListener, OnGetCustomOrderInfoInterface, SwipeRefreshLayout.OnRefreshListener {

    private RequireCustomerWriteCardRecordsAction action;
    // 显示记录的列表
    private ExpandableListView rechargeRecordEL;
    private TextView institutionTV;
    private TextView cardNoTV;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyInfoTV;
    private View emptyInfoV;

    private AlertDialogCustomBuilder dialogProgress;
    private AlertDialogCustomBuilder dialogResult;
    private AlertDialogCustomBuilder dialogResultFailed;

    /**
     * True until the first read result has been handled; the callbacks use it to choose dialogs
     * for the first load and the swipe spinner for later loads.
     */
    private boolean flagFirstLoad = true;

    @Override
    public int getResourceId() {
        return R.layout.main_d_search_recharge_record;
    }

    @Override
    public void initView() {
        titleTV.setText(getResources().getString(R.string.title_1_title_name_recharge_record));
        titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
        rechargeRecordEL = (ExpandableListView) findViewById(R.id.main_d_search_recharge_record_expandableListView);
        institutionTV = (TextView) findViewById(R.id.main_d_search_recharge_record_userinfo_institution);
        cardNoTV = (TextView) findViewById(R.id.main_d_search_recharge_record_userinfo_cardnum);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.main_d_search_recharge_record_expandableListView_swipe);
        emptyInfoTV = (TextView) findViewById(R.id.empty_text);
        emptyInfoV = findViewById(R.id.main_d_empty_tip);
        emptyInfoTV.setText(getResources().getString(R.string.empty_custom_info));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The card number and institution labels are filled only when card info is present in
        // BaseAction; otherwise they keep the layout's text.
        if (BaseAction.cardInfo != null) {
            cardNoTV.setText(String.format(getResources().getString(R.string.main_d_recharge_cardnum),
                    BaseAction.cardInfo.getCardNo()));
            institutionTV.setText(String.format(getResources().getString(R.string.main_d_recharge_institution),
                    BaseAction.institutionName));
        }
        initProgressDialog();
        dialogResultFailed = DialogUtil.initFailedResultDialog(this, R.string.dialog_4_read_custom_order_info_failed);
        dialogResult = DialogUtil.initSuccResultDialog(this, R.string.dialog_4_read_custom_order_info_succ);
    }

    private void initProgressDialog() {
        // Times how long building the progress dialog takes and logs the elapsed milliseconds
        // under the tag "time".
        long time = Calendar.getInstance().getTimeInMillis();
        dialogProgress = DialogUtil.initProgressDialog(this, R.string.dialog_3_progress_tip_read_custom_order_info);
        // The dialog builder is set as the dialog's own key listener, so key presses on the shown
        // dialog go to AlertDialogCustomBuilder.
        dialogProgress.getAlertDialog().setOnKeyListener(dialogProgress);
        Log.e("time", String.valueOf(Calendar.getInstance().getTimeInMillis() - time));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // This activity is passed for both constructor arguments; it implements
        // OnGetCustomOrderInfoInterface, whose methods below handle the read states.
        action = new RequireCustomerWriteCardRecordsAction(this, this);
        action.doAction();
    }

    @Override
    public void initLinsteners() {
        rechargeRecordEL.setOnGroupCollapseListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        rechargeRecordEL.expandGroup(groupPosition);
    }

    @Override
    public void onReadingInfo() {
        if (flagFirstLoad) {
            // The progress dialog is shown 50 ms after the read starts, and only on the first
            // load, unless its result has already come.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again inside the delayed task, so if a result callback
                    // cleared it within the 50 ms the dialog is never shown.
                    if (flagFirstLoad) dialogProgress.getAlertDialog().show();
                }
            }, 50);
        }
    }

    @Override
    public void onReadSucc() {
        if (flagFirstLoad) {
            // If no progress dialog exists, the method returns here, before the list below is
            // filled.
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
            // From here on, results come from swipe refreshes and take the else branch, which only
            // stops the spinner.
            flagFirstLoad = false;
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
        // With at least one group, the empty tip is hidden and the adapter is set again so the
        // list shows the new data. The default group arrow is removed and every group is expanded
        // by index; for example, three groups expand positions 0, 1 and 2.
        if (action.getAdapter().getGroupCount() > 0) {
            emptyInfoV.setVisibility(View.GONE);
            rechargeRecordEL.setAdapter(action.getAdapter());
            rechargeRecordEL.setGroupIndicator(null);
            rechargeRecordEL.invalidateViews();
            for (int i = 0; i < action.getAdapter().getGroupCount(); i++) {
                rechargeRecordEL.expandGroup(i);
            }
        } else {
            emptyInfoV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReadFailed() {
        // On failure the list still gets the action's current adapter, and the empty tip is shown
        // over it.
        rechargeRecordEL.setAdapter(action.getAdapter());
        rechargeRecordEL.invalidateViews();
        emptyInfoV.setVisibility(View.VISIBLE);
        if (flagFirstLoad) {
            // The first-load flag is cleared only when a progress dialog exists; otherwise a later
            // result is still handled as the first load.
            if (dialogProgress != null) {
                dialogProgress.dismissCustom();
                dialogResultFailed.getAlertDialog().show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogResultFailed.getAlertDialog().dismiss();
                    }
                }, 1000);
                flagFirstLoad = false;
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onReadSuccEmpty() {
        emptyInfoV.setVisibility(View.VISIBLE);
        rechargeRecordEL.setAdapter(action.getAdapter());
        rechargeRecordEL.invalidateViews();
        if (flagFirstLoad) {
            if (dialogProgress != null) {
                dialogProgress.dismissCustom();
                // An empty first load gets a short toast instead of a result dialog.
                Toast.makeText(this, "客户订单记录为空！", Toast.LENGTH_SHORT).show();
                flagFirstLoad = false;
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        action.doAction();
    }
}
