/*
 * Settings screen with five rows, three of which start an action and get its progress back through
 * this activity's listener callbacks. The version row runs UpdateVersionAction: onCheckVersion
 * shows a progress dialog, then onStartUpdate, onLastestVersion or onRequestFailed closes it.
 * Accepting the update builds a notification before doDownload, so the onAppDownload callbacks
 * have a builder to update. Logout and the device check follow the same pattern and share the
 * single progressDialog field and the back-press timestamp. initView must run before
 * initLinsteners, because the listeners are attached to the views it looks up.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.DeviceRequestUpdateAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LogoutAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.UpdateVersionAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnLogoutInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnRequestDeviceUpdateLinstener;
import com.ls.artemis.mobile.rechargecardxiaoc.use.UpdateVersionInterface;

import java.util.Calendar;

/**
 * Listens to all three actions it creates, passing itself to each as both context and callback.
 */
public class SettingViewActivity extends BaseActivity implements View.OnClickListener, OnLogoutInterface, UpdateVersionInterface, OnRequestDeviceUpdateLinstener {

    private View functionV;
    private View helpV;
    private View versionV;
    private View logoutV;
    private View deviceVersionV;

    /**
     * Kept after onClick so onLogoutSucc can run its cleanup methods on the same instance that
     * logged out.
     */
    private LogoutAction logout;
    /**
     * Shared by the logout, version and device flows. Apart from onMkDirFailed, the callbacks that
     * close it dereference it without a null check, so they expect an earlier onLogout,
     * onCheckVersion or onCheckDeviceVersion to have assigned it.
     */
    private ProgressDialog progressDialog;
    /**
     * Held so the update prompt's positive button can call doDownload on the instance that ran the
     * check.
     */
    private UpdateVersionAction update;

    private TextView versionNameTV;
    /**
     * Reused by both the app and the device update prompts; each prompt replaces it with a new
     * builder.
     */
    private AlertDialog.Builder updateProgressDialog;

    private NotificationManager manager;
    /**
     * Stays null until initNotification runs, and the download callbacks use it directly, so they
     * rely on the download being started from the update prompt.
     */
    private Notification.Builder builder;

    private DeviceRequestUpdateAction deviceUpdateAction;
    /**
     * Time in milliseconds of the last back press that showed the "press again" toast. It starts
     * at 0, so the first press is always far more than 3000 ms later and only warns. Both check
     * dialogs share it.
     */
    private long time = 0;

    @Override
    public void initView() {
        titleTV.setText("版本");
        titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));

        functionV = findViewById(R.id.main_2_settings_function_include);
        helpV = findViewById(R.id.main_2_settings_help_include);
        versionV = findViewById(R.id.main_2_settings_version_include);
        logoutV = findViewById(R.id.main_2_settings_logout_include);
        deviceVersionV = findViewById(R.id.main_2_settings_device_version_include);
        versionNameTV = (TextView) findViewById(R.id.main_2_settings_version);
        // Looked up here because initNotification and the download callbacks all post through this
        // manager.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Shows the formatted label with this package's versionName. If the resource or the
        // package lookup fails, the trace is printed and the label keeps its layout text.
        try {
            versionNameTV.setText(String.format(getResources().getString(R.string.main_2_settings_version_name_tv), getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Needs the five row views found above to be assigned already.
        initViews();
    }

    @SuppressWarnings("deprecation")
    private void initNotification() {
        // The Notification.Builder(Context) constructor is deprecated on newer platforms, hence
        // the suppression.
        builder = new Notification.Builder(this);
        builder.setContentTitle(
                getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.logo_1x)
                .setContentText("下载中");
        builder.setOngoing(true);
        // Max 0, progress 0 and indeterminate true draw a busy strip until the first sizes arrive,
        // and setOngoing keeps the user from swiping it away during the download.
        builder.setProgress(0, 0, true);
        // Every download callback reuses id 0, so each update replaces this notification instead
        // of adding another one.
        manager.notify(0, builder.build());
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Every included row uses the same inner text view id, so the lookup is done inside each row
     * to label the right one.
     */
    private void initViews() {
        TextView itemTV = (TextView) functionV.findViewById(R.id.list_2_settings_item_tv);
        itemTV.setText(getResources().getString(R.string.main_2_settings_function_tv));

        TextView itemTV1 = (TextView) helpV.findViewById(R.id.list_2_settings_item_tv);
        itemTV1.setText(getResources().getString(R.string.main_2_settings_help_tv));

        TextView itemTV2 = (TextView) versionV.findViewById(R.id.list_2_settings_item_tv);
        itemTV2.setText(getResources().getString(R.string.main_2_settings_version_tv));

        TextView itemTV3 = (TextView) logoutV.findViewById(R.id.list_2_settings_item_tv);
        itemTV3.setText(getResources().getString(R.string.main_2_settings_logout_tv));

        TextView itemTV4 = (TextView) deviceVersionV.findViewById(R.id.list_2_settings_item_tv);
        itemTV4.setText(getResources().getString(R.string.main_2_settings_device_version_tv));
    }

    @Override
    public void initLinsteners() {
        functionV.setOnClickListener(this);
        helpV.setOnClickListener(this);
        versionV.setOnClickListener(this);
        logoutV.setOnClickListener(this);
        deviceVersionV.setOnClickListener(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.main_2_settings;
    }

    @Override
    public void onClick(View v) {
        // A fresh action is built on every click; rows with no case here do nothing.
        switch (v.getId()) {
            case R.id.main_2_settings_logout_include:
                logout = new LogoutAction(this, this);
                logout.doAction();
                break;
            case R.id.main_2_settings_version_include:
                update = new UpdateVersionAction(this, this);
                update.doAction();
                break;
            case R.id.main_2_settings_device_version_include:
                // A device update is requested only when the shared card device exists and reports
                // STATE_CONNECTED; otherwise a short toast says the device is not connected.
                if (BaseAction.cardDevice != null&&BaseAction.cardDevice.connectState == BluetoothProfile.STATE_CONNECTED) {
                    deviceUpdateAction = new DeviceRequestUpdateAction(this, this);
                    deviceUpdateAction.doAction();
                } else {
                    Toast.makeText(this, "设备未连接！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onLogout() {
        progressDialog = ProgressDialog.show(this, "退出", "退出中...");
    }

    @Override
    public void onLogoutFail() {
        progressDialog.dismiss();
        Toast.makeText(this, "退出失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLogoutSucc() {
        progressDialog.dismiss();
        // Order of cleanup: the dialog is closed, the token and user info are cleared and the BLE
        // link is dropped. finishAffinity then closes this activity and those below it with the
        // same affinity before the login screen starts, so back cannot return into them.
        logout.clearToken();
        logout.clearUserInfo();
        logout.disconnectBle();
        finishAffinity();
        Intent intent = new Intent(SettingViewActivity.this, LoginByAlipayActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStartUpdate() {
        // Closes the checking dialog from onCheckVersion before the user is prompted.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        updateProgressDialog = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = updateProgressDialog.create();

        updateProgressDialog.setTitle("是否更新新版本?");
        updateProgressDialog.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Toast.makeText(SettingViewActivity.this, getResources().getString(R.string.toast_1_start_download_new_version), Toast.LENGTH_LONG).show();
                // The notification is built before doDownload so builder is non-null when the
                // progress callbacks arrive.
                initNotification();
                update.doDownload();
            }
        });

        updateProgressDialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        updateProgressDialog.show();
    }

    @Override
    public void onLastestVersion() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getResources().getString(R.string.toast_1_lastest_version), Toast.LENGTH_LONG).show();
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
        // Wrapped in runOnUiThread and null-checked, so this callback can come from a worker
        // thread and before any dialog has been assigned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(SettingViewActivity.this, getResources().getString(R.string.toast_1_mkdir_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCheckDeviceVersion() {
        progressDialog = ProgressDialog.show(this, "设备版本检测中", null);

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back press 3000 ms or more after the recorded time only warns and records the
                // time; a press within 3000 ms closes the dialog. For example, with time 0, a
                // press at 10000 warns and sets time to 10000, and a press at 11500 gives 1500 <
                // 3000 and closes it. Returning true consumes every key, so the dialog's default
                // back cancel never runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    if(Calendar.getInstance().getTimeInMillis()-time >= 3000){
                        Toast.makeText(SettingViewActivity.this,"再按一次取消操作",Toast.LENGTH_SHORT).show();
                        time = Calendar.getInstance().getTimeInMillis();
                    }else{
                        progressDialog.dismiss();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onUpdateDevice() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        updateProgressDialog = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = updateProgressDialog.create();

        updateProgressDialog.setTitle("是否更新设备新版本?");
        updateProgressDialog.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Intent intent = new Intent(SettingViewActivity.this, DeviceUpdateActivity.class);
                // The extra's key and value are the same string.
                intent.putExtra("INTENT_EXTRA_START_UPDATE_DEVICE", "INTENT_EXTRA_START_UPDATE_DEVICE");
                startActivity(intent);
            }
        });

        updateProgressDialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        updateProgressDialog.show();
    }

    @Override
    public void onCheckVersion() {
        // Uses the same back-press handling as onCheckDeviceVersion and the same time field, so a
        // warning shown in either dialog counts for the other within 3000 ms.
        progressDialog = ProgressDialog.show(this, "版本检测中", null);

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_BACK) {

                    if(Calendar.getInstance().getTimeInMillis()-time >= 3000){
                        Toast.makeText(SettingViewActivity.this,"再按一次取消操作",Toast.LENGTH_SHORT).show();
                        time = Calendar.getInstance().getTimeInMillis();
                    }else{
                        progressDialog.dismiss();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onAppDownloadChange(int totalLenth, int downloadedTotalLenth) {
        // Switches the bar to determinate, with max totalLenth and progress downloadedTotalLenth.
        // For example, 2000 and 500 draw it a quarter full. Each call re-posts notification 0.
        builder.setProgress(totalLenth, downloadedTotalLenth, false);
        manager.notify(0, builder.build());
    }

    @Override
    public void onAppDownloadFinished() {
        // Max 0 with indeterminate false removes the bar, and dropping ongoing lets the user
        // dismiss the finished notification.
        builder.setProgress(0, 0, false);
        builder.setContentText("下载完成");
        builder.setOngoing(false);
        manager.notify(0, builder.build());
    }

    @Override
    public void onAppDownloadFailed() {
        // Same teardown as onAppDownloadFinished, with failure text in place of the completion
        // text.
        builder.setProgress(0, 0, false);
        builder.setContentText("下载失败");
        builder.setOngoing(false);
        manager.notify(0, builder.build());
    }

}
