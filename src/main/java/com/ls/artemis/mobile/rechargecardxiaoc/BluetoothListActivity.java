/*
 * Lists nearby BLE card readers and connects to the one the user taps. A BluetoothListAction owns
 * the list adapter and the scanning and connecting work, and it reports progress through the
 * BleViewInterface callbacks below. Its doScan and doConnecting flags are shared state: while
 * doConnecting is set, back, the title back area and rescan only show a toast. A background thread
 * clears doConnecting when the shared BaseAction.cardDevice is gone or disconnected. On success
 * the screen returns result code 2 and finishes.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.BluetoothListAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LogoutAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.BleViewInterface;

public class BluetoothListActivity extends BaseActivity implements AdapterView.OnItemClickListener,BleViewInterface,View.OnClickListener{
    private BluetoothListAction action ;

    private ListView bluetoothLV;
    private TextView bleTipTV;
    private ProgressBar bleTipPB;
    private ProgressBar scanBleTipPB;
    private TextView rescanTV;
    private View scanBleTipV ;
    @Override
    public int getResourceId() {
        return R.layout.main_e_bluetooth;
    }

    @Override
    public void initView() {
        titleTV.setText("请选择设备");
        titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
        bleTipTV = (TextView)findViewById(R.id.main_e_bluetooth_empty_tv);
        bleTipPB = (ProgressBar)findViewById(R.id.main_e_bluetooth_empty_pb);

        scanBleTipPB = (ProgressBar)findViewById(R.id.title_1_progressbar_right);
        rescanTV = (TextView)findViewById(R.id.title_1_right_text);
        scanBleTipV = findViewById(R.id.main_e_bluetooth_empty_tip);
        scanBleTipV.setVisibility(View.VISIBLE);

        bluetoothLV = (ListView)findViewById(R.id.main_e_bluetooth_lv);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The action gets this activity twice, once as context and once as the callback target,
        // and builds its adapter before the list uses it.
        action = new BluetoothListAction(this,this);
        action.initAdapter();
        bluetoothLV.setAdapter(action.getAdapter());
        bluetoothLV.invalidateViews();
        // doAction starts the work, and the rescan button and the failure dialog call it again
        // later.
        action.doAction();
    }

    @Override
    public void initLinsteners() {
        bluetoothLV.setOnItemClickListener(this);
        titleRightLayout.setOnClickListener(this);
        // This replaces the finish listener set in the base class, so the back area goes through
        // the connecting check in onClick.
        titleBackLayout.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position and the shared card device are passed to the adapter, which
            // handles the selection.
            action.getAdapter().onSelected(position,BaseAction.cardDevice);
            bluetoothLV.invalidateViews();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing doScan when the screen stops signals the action to stop scanning.
        action.doScan = false;
    }

    @Override
    public void onBleConnectting(String deviceName) {
        // The flag is set first, so that onBleDeviceGetted, back and rescan see the connection in
        // progress.
        action.doConnecting = true;
        bleTipPB.setVisibility(View.VISIBLE);
        bleTipTV.setVisibility(View.VISIBLE);
        bleTipTV.setText(String.format(getResources().getString(R.string.main_e_bluetooth_tip_connecting_choosen_ble),deviceName));
        // The list gets the adapter just returned by initAdapter, replacing the one that showed
        // the scan results.
        bluetoothLV.setAdapter(action.initAdapter());
        bluetoothLV.invalidateViews();
        new Thread(){
            @Override
            public void run() {
                //每隔十秒钟查看ble连接状态
                while(action.doConnecting){
                    try {
                        sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The loop keeps going while a device exists and is not disconnected. For
                    // example, if the link drops right after a check, doConnecting is cleared
                    // within about ten seconds. If cardDevice is null, it is cleared at the first
                    // check.
                    if (BaseAction.cardDevice != null && BaseAction.cardDevice.connectState != BluetoothProfile.STATE_DISCONNECTED) {
                        continue;
                    }
                    action.doConnecting = false;
                }
            }
        }.start();
    }

    @Override
    public void onBleConnecttedd() {
        bleTipTV.setText("设备连接成功");
        // Result code 2 tells the caller that a device was connected.
        setResult(2);
        finish();
    }


    @Override
    public void onBleDeviceGetted() {
        // New devices are shown only while no connection is in progress, so the list isn't swapped
        // during a connect.
        if(!action.doConnecting){

            bluetoothLV.setAdapter(action.getAdapter());
            bluetoothLV.invalidateViews();
            bleTipPB.setVisibility(View.INVISIBLE);
            bleTipTV.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onGetDeviceIdFailed() {
        // The connecting flag is cleared and the BLE link is dropped before the user is asked to
        // reconnect.
        action.doConnecting = false;
        new LogoutAction(this).disconnectBle();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Confirming the dialog starts the action again.
                action.doAction();
            }
        });
        builder.setTitle("获取设备号失败,请重新连接设备！");
        builder.show();
    }

    @Override
    public void onInitBleListViewAdapter() {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while connecting; the user only sees a toast.
        if(action.doConnecting){
            Toast.makeText(this,getResources().getString(R.string.main_e_bluetooth_tip_connecting_ble),Toast.LENGTH_SHORT).show();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_1_back_layout_btn:
                if(action.doConnecting){
                    Toast.makeText(this,getResources().getString(R.string.main_e_bluetooth_tip_connecting_ble),Toast.LENGTH_SHORT).show();
                }else {
                    // onBackPressed checks the flag again before it finishes.
                    onBackPressed();
                }
                break;
            case R.id.title_1_right_layout_btn:
                if(action.doConnecting){
                    Toast.makeText(this,getResources().getString(R.string.main_e_bluetooth_tip_connecting_ble),Toast.LENGTH_SHORT).show();
                }else {
                    // A rescan rebuilds the adapter, attaches it and starts the action again, as
                    // initData does.
                    action.initAdapter();
                    bluetoothLV.setAdapter(action.getAdapter());
                    bluetoothLV.invalidateViews();
                    action.doAction();
                }
                break;
        }
    }

    @Override
    public void onBleStartScanning() {
        rescanTV.setVisibility(View.GONE);
        scanBleTipPB.setVisibility(View.VISIBLE);

        // The scanning tip appears only while the list is empty and no connection is in progress.
        if(action.getAdapter().getCount() == 0&&!action.doConnecting) {
            bleTipPB.setVisibility(View.VISIBLE);
            bleTipTV.setVisibility(View.VISIBLE);
            bleTipTV.setText(getResources().getString(R.string.dialog_3_progress_tip_scanning_ble));
        }
    }

    @Override
    public void onBleStopScan() {
        // doScan is cleared here as well, so it is false after any scan ends, not only when the
        // screen stops.
        action.doScan = false;

        rescanTV.setVisibility(View.VISIBLE);
        scanBleTipPB.setVisibility(View.GONE);


        // When a scan ends with no devices and no connection in progress, the empty result message
        // replaces the scanning tip.
        if(action.getAdapter().getCount() == 0 &&!action.doConnecting) {
            bleTipPB.setVisibility(View.GONE);
            bleTipTV.setVisibility(View.VISIBLE);
            bleTipTV.setText(getResources().getString(R.string.dialog_4_connect_ble_result_empty));
        }
    }
}
