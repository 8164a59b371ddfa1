/*
 * Drives an over-the-air update of the Bluetooth recharge device through a DeviceUpdateAction. The
 * action reports back through OnDeviceUpdateListener: start of download, download finished,
 * progress, success and error. Between onResume and onPause the action's update broadcast receiver
 * is registered and the BLE layer is flagged as doing OAD, and the target image info is requested
 * on each resume. The static downloadState decides on entry whether the progress bar and the two
 * buttons are usable. The update and cancel buttons are toggled in opposite directions as
 * programming starts and stops, and pressing back during an update asks before cancelling. Several
 * callbacks post their view changes with runOnUiThread, so they can be called from a background
 * thread.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.DeviceUpdateAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnDeviceUpdateListener;

/**
 * 充值设备升级页面
 */
public class DeviceUpdateActivity extends BaseActivity implements View.OnClickListener, OnDeviceUpdateListener {

    private TextView updateTipTV;
    private ProgressBar updatePB;
    private TextView updateBTN;
    private TextView updateBTNCancel;

    /**
     * Static, so it outlives this activity instance: once a download has finished, later openings
     * start with the progress bar shown and both buttons enabled.
     */
    public static boolean downloadState = false;

    private DeviceUpdateAction updateAction;

    @Override
    public void initView() {
        titleTV.setText(getResources().getString(R.string.title_1_title_name_device_update));
        titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
        updateTipTV = (TextView) findViewById(R.id.main_k_device_progress_tip_tv);
        updatePB = (ProgressBar) findViewById(R.id.main_k_device_progressbar);
        updateBTN = (TextView) findViewById(R.id.main_k_device_update_btn);
        updateBTNCancel = (TextView) findViewById(R.id.main_k_device_cancel_btn);
        // 初始化界面
        updateTipTV.setText(getResources().getString(R.string.main_k_device_progress_updating));
        updatePB.setVisibility(View.VISIBLE);
        updatePB.setProgress(0);
        // 带启动更新参数进入时，先显示下载提示并隐藏进度条
        if (getIntent().getStringExtra("INTENT_EXTRA_START_UPDATE_DEVICE")!= null) {
            updateTipTV.setText(getResources().getString(R.string.main_k_device_progress_downloading));
            updatePB.setVisibility(View.INVISIBLE);
        }
        // This check runs after the intent-extra check, so it decides the progress bar's final
        // visibility. Before any download has finished, both buttons are hidden and disabled and
        // the downloading tip is shown, whatever the extra was.
        if (downloadState) {
            updatePB.setVisibility(View.VISIBLE);
            updateBTN.setEnabled(true);
            updateBTNCancel.setEnabled(true);
        } else {
            updatePB.setVisibility(View.INVISIBLE);
            updateBTN.setVisibility(View.INVISIBLE);
            updateBTNCancel.setVisibility(View.INVISIBLE);
            updateBTN.setEnabled(false);
            updateBTNCancel.setEnabled(false);
            updateTipTV.setText(getResources().getString(R.string.main_k_device_progress_downloading));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        updateAction = new DeviceUpdateAction(this, this);
        updateAction.deleteOldFile();  // 清除原来的下载文件
    }

    @Override
    public void initLinsteners() {
        updateBTN.setOnClickListener(this);
        updateBTNCancel.setOnClickListener(this);
        titleBackLayout.setOnClickListener(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.main_k_device_update;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The OAD flag and the receiver registration are undone in onPause, so each resume
        // registers the receiver once and each pause unregisters it.
        updateAction.bleDevice.bleUtils.setDoingOAD(true);
        registerReceiver(updateAction.getUpdateReceiver(), updateAction.getUpdateIntentFilter());
        // Target image info is requested again on every resume, not only the first.
        updateAction.getTargetImageInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateAction.bleDevice.bleUtils.setDoingOAD(false);
        unregisterReceiver(updateAction.getUpdateReceiver());
    }



    @Override
    public void onStartDownload() {
        Toast.makeText(this, getResources().getString(R.string.main_k_device_progress_downloading), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceUpdateActivity.this);
                final AlertDialog alertDialog = builder.create();
                builder.setTitle("错误,更新失败");
                builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                builder.show();
                // After a failure the cancel button is disabled as well, overriding what
                // onDisableUpdateBtn just set, so both buttons end up off.
                onDisableUpdateBtn();
                updateBTNCancel.setEnabled(false);
            }
        });
        // Runs right after the dialog is posted, on the caller's thread, without waiting for the
        // user to close the dialog.
        updateAction.doUpdateFinished();
    }

    @Override
    public void showSuccDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceUpdateActivity.this);
                final AlertDialog alertDialog = builder.create();
                builder.setTitle("更新成功！");
                builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                builder.show();
                onDisableUpdateBtn();
                updateTipTV.setText(getResources().getString(R.string.main_k_device_progress_finish_2));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_k_device_update_btn:
                if (!checkDeviceConnection()) {
                    Toast.makeText(this, getResources().getString(R.string.toast_1_ble_device_disconnected), Toast.LENGTH_SHORT).show();
                } else {
                    // Programming starts only when a file path is known; with a null path the
                    // click does nothing and the buttons stay as they are.
                    if (updateAction.filePath != null)  {
                        updateAction.startProgramming(updateAction.filePath);
                        // While programming, only cancel is enabled; the cancel branch below
                        // reverses this.
                        updateBTN.setEnabled(false);
                        updateBTNCancel.setEnabled(true);
                        updateTipTV.setText(getResources().getString(R.string.main_k_device_progress_updating));
                    }
                }
                break;
            case R.id.main_k_device_cancel_btn:
                if (!checkDeviceConnection()) {
                    Toast.makeText(this, getResources().getString(R.string.toast_1_ble_device_disconnected), Toast.LENGTH_SHORT).show();
                } else {
                    // Stopping also requires a connected device; when it is disconnected, a toast
                    // is shown and programming is not stopped.
                    updateAction.stopProgramming();
                    updateBTN.setEnabled(true);
                    updateBTNCancel.setEnabled(false);
                    updateTipTV.setText(getResources().getString(R.string.main_k_device_progress_updating_stop));
                }
                break;
            case R.id.title_1_back_layout_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only in the UPDATING state does back ask for confirmation; in any other state the
        // activity finishes at once.
        if (updateAction.getUpdateState() == DeviceUpdateAction.UPDATESTATE.UPDATING) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = builder.create();
            builder.setTitle("此操作将取消升级");
            // The positive button keeps the update running and the activity open; only the
            // negative button stops programming and finishes.
            builder.setPositiveButton("继续升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            builder.setNegativeButton("取消升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    updateAction.stopProgramming();
                    finish();
                }
            });
            builder.show();
        } else {
            finish();
        }
    }

    private boolean checkDeviceConnection() {
        // 连接状态 2 表示已连接
        if (BaseAction.cardDevice.connectState == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onMkDirFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DeviceUpdateActivity.this, getResources().getString(R.string.toast_1_mkdir_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDownloadFinished(final String filePath) {

        Log.e("download complete", "here is download complete");
        // The view changes are posted to the UI thread, while downloadState and the start of
        // programming below run at once on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBTN.setVisibility(View.VISIBLE);
                updateBTNCancel.setVisibility(View.VISIBLE);
                updatePB.setVisibility(View.VISIBLE);
                onDisableUpdateBtn();                    // 禁用更新按钮
                Toast.makeText(DeviceUpdateActivity.this, "下载完成", Toast.LENGTH_LONG).show();
                updateTipTV.setText(getResources().getString(R.string.main_k_device_progress_updating));
            }
        });
        downloadState = true;
        // Programming starts with the path passed to this callback, not with
        // updateAction.filePath, which the update button uses.
        updateAction.startProgramming(filePath);  // 开始更新
    }

    @Override
    public void onChangeProgressBar(int progress) {
        // Sets the progress directly without runOnUiThread, so this callback has to be called on
        // the UI thread.
        updatePB.setProgress(progress);
    }

    @Override
    public void onEnableUpdateBtn() {
        // Enabling update disables cancel, and onDisableUpdateBtn below does the opposite, so
        // these two keep the buttons in opposite states.
        updateBTN.setEnabled(true);
        updateBTNCancel.setEnabled(false);
    }

    public void onDisableUpdateBtn() {
        updateBTN.setEnabled(false);
        updateBTNCancel.setEnabled(true);
    }

    @Override
    public void onResetProgressBar() {
        updatePB.setProgress(0);
    }


}
