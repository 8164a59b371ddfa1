/*
 * Builds the app's prepared dialogs on AlertDialogCustomBuilder, each by the same sequence:
 * initView (which shows the dialog), fill in text, images or click listeners, doEndingAndSetLayout
 * to size the window and block cancel, then dismiss so the caller receives a hidden, ready dialog
 * it can show later through getAlertDialog(). initConfirmRechargeDialog is the one factory that
 * leaves its dialog showing. Success, failure and error dialogs share the dialog_4_result layout;
 * showErrorResultDialog sets the text of a dialog from initBaseErrorResultDialog according to an
 * error code.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ls.artemis.mobile.rechargecardxiaoc.BluetoothListActivity;
import com.ls.artemis.mobile.rechargecardxiaoc.CustomerInfoViewActivity;
import com.ls.artemis.mobile.rechargecardxiaoc.R;

/**
 * Dialog的一些初始化操作
 */
public class DialogUtil {

    /**
     * 初始化等待对话框
     * @return
     */
    public static AlertDialogCustomBuilder initProgressDialog(Context context, int stringInfo) {

        // stringInfo is a string resource id resolved here into the tip text; an id with no
        // resource makes getString throw.
        AlertDialogCustomBuilder dialogProgress = new AlertDialogCustomBuilder(context);
        dialogProgress.initView(R.layout.dialog_3_progress);
        dialogProgress.setTextInfo(R.id.dialog_3_progress_tip_read_card_tv, context.getResources().getString(stringInfo));
        dialogProgress.doEndingAndSetLayout(R.dimen.dialog_2_normal_height, R.dimen.dialog_2_normal_width);
        // The dialog was shown by initView only so it could be built; dismiss hides it again, and
        // it can be shown later through getAlertDialog().
        dialogProgress.getAlertDialog().dismiss();
        return dialogProgress;
    }


    /**
     * 初始化成功对话框
     */
    public static AlertDialogCustomBuilder initSuccResultDialog(Context context, int stringInfo) {
        AlertDialogCustomBuilder dialogResult = new AlertDialogCustomBuilder(context);
        dialogResult.initView(R.layout.dialog_4_result);
        dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(stringInfo));
        // Same layout as the failure dialog; the text and the correct_2x image are what set them
        // apart.
        dialogResult.setImageInfo(R.id.dialog_4_result_img, R.drawable.correct_2x);
        dialogResult.doEndingAndSetLayout(R.dimen.dialog_2_normal_height, R.dimen.dialog_2_normal_width);
        dialogResult.getAlertDialog().dismiss();
        return dialogResult;
    }


    /**
     * 初始化失败对话框
     */
    public static AlertDialogCustomBuilder initFailedResultDialog(Context context, int stringInfo) {
        AlertDialogCustomBuilder dialogResult = new AlertDialogCustomBuilder(context);
        dialogResult.initView(R.layout.dialog_4_result);
        dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(stringInfo));
        // Differs from initSuccResultDialog only in the error_2x image.
        dialogResult.setImageInfo(R.id.dialog_4_result_img, R.drawable.error_2x);
        dialogResult.doEndingAndSetLayout(R.dimen.dialog_2_normal_height, R.dimen.dialog_2_normal_width);
        dialogResult.getAlertDialog().dismiss();
        return dialogResult;
    }

    /**
     * 初始化检查蓝牙状态对话框
     * @param context
     * @return
     */
    public static AlertDialogCustomBuilder initTipTurnOnBleDialog(Context context) {

        // final lets the anonymous listener capture the builder, so the button can dismiss the
        // dialog it belongs to.
        final AlertDialogCustomBuilder dialogTurnOnBluetooth = new AlertDialogCustomBuilder(context);
        dialogTurnOnBluetooth.initView(R.layout.dialog_5_turn_on_bluetooth);
        dialogTurnOnBluetooth.setButtonLinstener(R.id.dialog_5_i_know, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTurnOnBluetooth.getAlertDialog().dismiss();
            }
        });
        // Uses the dialog_1 tip dimensions rather than the dialog_2 size of the progress and
        // result dialogs.
        dialogTurnOnBluetooth.doEndingAndSetLayout(R.dimen.dialog_1_tip_add_user_info_height, R.dimen.dialog_1_tip_add_user_info_width);
        dialogTurnOnBluetooth.getAlertDialog().dismiss();
        return dialogTurnOnBluetooth;
    }



    /**
     * 初始化连接设备提示对话框
     * @param activity
     * @return
     */
    public static AlertDialogCustomBuilder initTipConnectDeviceDialog(final Activity activity) {

        final AlertDialogCustomBuilder dialogConnectDevice = new AlertDialogCustomBuilder(activity);
        // Shares the dialog_1 layout with initTipAddUserInfoDialog; this one also sets the tip
        // text and sends the go-to-add button to BluetoothListActivity.
        dialogConnectDevice.initView(R.layout.dialog_1_tip_add_user_service_info);
        dialogConnectDevice.setButtonLinstener(R.id.dialog_1_i_know, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogConnectDevice.getAlertDialog().dismiss();
            }
        });
        dialogConnectDevice.setButtonLinstener(R.id.dialog_1_go_to_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first keeps the dialog from being left over the activity that is
                // about to start.
                dialogConnectDevice.getAlertDialog().dismiss();
                Intent intent = new Intent(activity, BluetoothListActivity.class);
                // With request code 0 the result comes back to this activity's onActivityResult,
                // tagged with requestCode 0.
                activity.startActivityForResult(intent, 0);

            }
        });
        dialogConnectDevice.setTextInfo(R.id.dialog_1_tip_tv, activity.getResources().getString(R.string.dialog_1_tip_connect_device_tv));
        dialogConnectDevice.doEndingAndSetLayout(R.dimen.dialog_1_tip_add_user_info_height, R.dimen.dialog_1_tip_add_user_info_width);
        dialogConnectDevice.getAlertDialog().dismiss();

        return dialogConnectDevice;
    }
    /**
     * 初始化添加用户信息提示对话框
     * @param activity
     * @return
     */
    public static AlertDialogCustomBuilder initTipAddUserInfoDialog(final Activity activity) {

        final AlertDialogCustomBuilder tipAddUserInfoDialog = new AlertDialogCustomBuilder(activity);
        // No setTextInfo here, so dialog_1_tip_tv keeps whatever text the layout defines.
        tipAddUserInfoDialog.initView(R.layout.dialog_1_tip_add_user_service_info);
        tipAddUserInfoDialog.setButtonLinstener(R.id.dialog_1_i_know, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipAddUserInfoDialog.getAlertDialog().dismiss();
            }
        });
        tipAddUserInfoDialog.setButtonLinstener(R.id.dialog_1_go_to_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipAddUserInfoDialog.getAlertDialog().dismiss();
                Intent intent = new Intent(activity, CustomerInfoViewActivity.class);
                // Plain startActivity: unlike the connect-device tip, no result returns to the
                // calling activity.
                activity.startActivity(intent);

            }
        });
        tipAddUserInfoDialog.doEndingAndSetLayout(R.dimen.dialog_1_tip_add_user_info_height, R.dimen.dialog_1_tip_add_user_info_width);
        tipAddUserInfoDialog.getAlertDialog().dismiss();
        return tipAddUserInfoDialog;
    }

    /**
     * 确认信息的对话框
     * @param activity
     * @param cancelListener
     * @param confirmListener
     * @return
     */
    public static AlertDialogCustomBuilder initConfirmRechargeDialog(Activity activity, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {

        // Takes an Activity because the tip text comes from the Intent that launched it.
        AlertDialogCustomBuilder dialogConfirm = new AlertDialogCustomBuilder(activity);
        dialogConfirm.initView(R.layout.dialog_2_tip_confirm_write_card);
        dialogConfirm.setButtonLinstener(R.id.dialog_2_tip_confirm_btn_cancel, cancelListener);
        dialogConfirm.setButtonLinstener(R.id.dialog_2_tip_confirm_btn_confirm, confirmListener);
        // The gas and money extras fill the format string in that order; a missing extra arrives
        // as null, which a %s placeholder prints as "null".
        dialogConfirm.setTextInfo(R.id.dialog_2_tip_confirm_write_card_tip_info, String.format(activity.getResources().getString(R.string.dialog_2_tip_write_card_tip),
                activity.getIntent().getStringExtra(Constant.INTENT_EXTRA_NAME_GAS),
                activity.getIntent().getStringExtra(Constant.INTENT_EXTRA_NAME_MONEY)));
        dialogConfirm.doEndingAndSetLayout(R.dimen.dialog_2_normal_height, R.dimen.dialog_2_normal_width);
        // No dismiss here: the dialog is returned still showing, and with cancel disabled it stays
        // up until something dismisses it.
        return dialogConfirm;
    }


    //错误结果弹窗
    public static AlertDialogCustomBuilder initBaseErrorResultDialog (Context context) {
        // No text is set; showErrorResultDialog fills it from an error code before the dialog is
        // used.
        AlertDialogCustomBuilder dialogResult = new AlertDialogCustomBuilder(context);
        dialogResult.initView(R.layout.dialog_4_result);
        dialogResult.setImageInfo(R.id.dialog_4_result_img, R.drawable.error_2x);
        dialogResult.doEndingAndSetLayout(R.dimen.dialog_2_normal_height, R.dimen.dialog_2_normal_width);
        dialogResult.getAlertDialog().dismiss();
        return dialogResult;
    }

    /**
     * 根据错误码设置错误对话框的提示信息，未知错误码返回null
     */
    public static AlertDialogCustomBuilder showErrorResultDialog (Context context, String errorMsg, AlertDialogCustomBuilder dialogResult) {

        // A null message gets the same un-analysis text as code 10099.
        if(errorMsg == null) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_un_analysis));
        } else if (errorMsg.equals(Constant.RECHARGE_RESULT_WRONG_CARD_NUM)){
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_wrong_card_num));
        } else if (errorMsg.equals("10000")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_disconnected));

        } else if (errorMsg.equals("10001")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_nocard));
        } else if (errorMsg.equals("10002")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_norespond));
        } else if (errorMsg.equals("10003")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_exception));
        } else if (errorMsg.equals("10004")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_cardtype));
        } else if (errorMsg.equals("10005")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_parameter));
        } else if (errorMsg.equals("10006")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_password));
        } else if (errorMsg.equals("10007")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_unsupport_command));
        } else if (errorMsg.equals("10008")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_lock_card));
        } else if (errorMsg.equals("10009")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_read_fail));
        } else if (errorMsg.equals("10010")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_write_fail));
        } else if (errorMsg.equals("10097")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_wrong_cardtype));
        } else if (errorMsg.equals("10098")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_unsupport_encoding));
        } else if (errorMsg.equals("10099")) {
            dialogResult.setTextInfo(R.id.dialog_4_result_tv, context.getResources().getString(R.string.dialog_4_result_tip_error_un_analysis));
        } else {
            // Any other code, the empty string included, returns null; the dialog passed in keeps
            // its earlier text, so callers must check for null before showing.
            dialogResult = null;
        }
        return dialogResult;
    }

}
