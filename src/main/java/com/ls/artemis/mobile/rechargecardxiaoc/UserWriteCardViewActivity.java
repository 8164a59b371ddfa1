/*
 * Shows the user's service records in an ExpandableListView whose groups stay expanded, filled
 * from UserWriteRecordsMoreAction, and a pull to refresh reruns the same action. The action
 * reports through onReading and then one of onReadSucc, onReadFailed or onReadSuccEmpty.
 * flagFirstLoad decides whether those callbacks drive the progress and result dialogs (first load)
 * or only stop the swipe spinner (refresh). The list adapter always comes from
 * action.getAdapter(). The dialogs and views built in initView must exist before the action's
 * callbacks arrive.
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

import com.ls.artemis.mobile.rechargecardxiaoc.action.UserWriteRecordsMoreAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnReadingUserWriteRecordsCardMoreInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.AlertDialogCustomBuilder;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DialogUtil;

import java.util.Calendar;

public class UserWriteCardViewActivity extends BaseActivity implements
        ExpandableListView.OnGroupCollapseListener,
        OnReadingUserWriteRecordsCardMoreInterface,
        SwipeRefreshLayout.OnRefreshListener {

    private ExpandableListView customDetailListView;
    private TextView emptyInfoTV;
    private View emptyInfoV;
    private AlertDialogCustomBuilder dialogProgress;
    private AlertDialogCustomBuilder dialogResult;
    private AlertDialogCustomBuilder dialogResultFailed;

    private UserWriteRecordsMoreAction action;
    /**
     * Stays true until a first-load callback gets past its null check on dialogProgress; the only
     * later loads come from onRefresh.
     */
    private boolean flagFirstLoad = true;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int getResourceId() {
        return R.layout.main_g_custom_detail_recharge_record;
    }

    @Override
    public void initView() {

        titleTV.setText("服务记录");
        titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
        customDetailListView = (ExpandableListView) findViewById(R.id.main_g_custom_recharge_record_expandableListView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_g_custom_recharge_record_expandableListView_swipe);

        emptyInfoV = findViewById(R.id.main_g_empty_tip);
        emptyInfoTV = (TextView) findViewById(R.id.empty_text);
        emptyInfoTV.setText(getResources().getString(R.string.empty_user_info));
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        initProgressDialog();
        dialogResultFailed = DialogUtil.initFailedResultDialog(this, R.string.dialog_4_read_user_order_info_failed);
        dialogResult = DialogUtil.initSuccResultDialog(this, R.string.dialog_4_read_user_order_info_succ);
    }

    private void initProgressDialog() {
        // Times how long building the progress dialog takes and logs the milliseconds at error
        // level under the tag "time".
        long startTime = Calendar.getInstance().getTimeInMillis();
        dialogProgress = DialogUtil.initProgressDialog(this, R.string.dialog_3_progress_tip_read_user_order_info);
        // The custom builder is set as its own key listener, so key events on the progress dialog
        // go to it.
        dialogProgress.getAlertDialog().setOnKeyListener(dialogProgress);
        long endTime = Calendar.getInstance().getTimeInMillis();
        Log.e("time", String.valueOf(endTime - startTime));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Kept so onRefresh can rerun it and the result callbacks can read its adapter.
        action = new UserWriteRecordsMoreAction(this, this);
        action.doAction();
    }

    @Override
    public void initLinsteners() {
        customDetailListView.setOnGroupCollapseListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Re-expanding a group the moment it collapses keeps every group open.
        customDetailListView.expandGroup(groupPosition);
    }

    @Override
    public void onReading() {
        // The progress dialog appears only on the first load and is posted 50 ms later, unless
        // its result has already come. A refresh relies on the swipe spinner instead.
        if (flagFirstLoad) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (flagFirstLoad) dialogProgress.getAlertDialog().show();
                }
            }, 50);
        }

    }

    @Override
    public void onReadSucc() {

        if (flagFirstLoad) {
            // A null dialogProgress returns before the flag flips and before the list is updated.
            if (dialogProgress == null) {
                return;
            }
            dialogProgress.dismissCustom();
            // The success dialog stays up for 1000 ms, then a posted runnable closes it.
            dialogResult.getAlertDialog().show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogResult.getAlertDialog().dismiss();
                }
            }, 1000);
            flagFirstLoad = false;
        }else{
            // On a refresh, only the spinner started by the swipe is stopped.
            swipeRefreshLayout.setRefreshing(false);
        }

        // With groups present, the empty tip is hidden, the adapter is set without group arrows,
        // and every group is expanded; for example, a count of 3 expands groups 0, 1 and 2. With
        // none, only the tip is shown and the previous adapter stays.
        if (action.getAdapter().getGroupCount() > 0) {
            emptyInfoV.setVisibility(View.GONE);
            customDetailListView.setAdapter(action.getAdapter());
            customDetailListView.setGroupIndicator(null);
            customDetailListView.invalidateViews();
            for (int i = 0; i < action.getAdapter().getGroupCount(); i++) {
                customDetailListView.expandGroup(i);
            }
        }else{
            emptyInfoV.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onReadFailed() {
        // Unlike onReadSucc, the adapter and the empty tip are updated before the flag check, so
        // they change even when dialogProgress is null.
        customDetailListView.setAdapter(action.getAdapter());
        customDetailListView.invalidateViews();

        emptyInfoV.setVisibility(View.VISIBLE);

        if (flagFirstLoad) {
            if (dialogProgress == null) {
                return;
            }
            dialogProgress.dismissCustom();
            // The failure dialog stays up for 1000 ms, then a posted runnable closes it.
            dialogResultFailed.getAlertDialog().show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogResultFailed.getAlertDialog().dismiss();
                }
            }, 1000);
            flagFirstLoad = false;
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }

    }


    @Override
    public void onReadSuccEmpty() {

        // The tip and the adapter are updated first. On the first load the progress dialog closes
        // and a short toast replaces the result dialog.
        emptyInfoV.setVisibility(View.VISIBLE);
        customDetailListView.setAdapter(action.getAdapter());
        customDetailListView.invalidateViews();

        if (flagFirstLoad) {
            if (dialogProgress == null) {
                return;
            }
            dialogProgress.dismissCustom();
            Toast.makeText(UserWriteCardViewActivity.this, "用户订单记录为空！", Toast.LENGTH_SHORT).show();
            flagFirstLoad = false;
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Reruns the same action. Once flagFirstLoad is false, onReading shows no dialog and the
        // result callback stops the spinner.
        action.doAction();
    }

}
