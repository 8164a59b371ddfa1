/*
 * Shows a list of Bluetooth devices, each labelled by its name plus the last two address octets.
 * It keeps one selected row highlighted and starts a connection when a row is picked. updateData
 * swaps in a new device list and resizes a parallel list of selection flags to the same length.
 * getView reads both lists by position, so updateData must run before rows are drawn. onSelected
 * clears every flag, sets one, reports the label through BleViewInterface and asks the card device
 * to connect.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.artemis.mobile.rechargecardxiaoc.R;
import com.ls.artemis.mobile.rechargecardxiaoc.use.BleViewInterface;
import com.ls.pegasus.optimus.api.bluetooth.BluetoothICCardDevice;

import java.util.ArrayList;

public class BluetoothListViewAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<BluetoothDevice> devices = null;
    // 蓝牙界面接口
    private BleViewInterface bluetoothInterface = null;

    /**
     * One flag per entry of devices, at the same index. Only onSelected sets a flag to true.
     */
    private ArrayList<Boolean> isSelected = null;


    public BluetoothListViewAdapter(Context context, BleViewInterface bluetoothInterface) {

        this.context = context;
        this.devices = new ArrayList<BluetoothDevice>();
        this.isSelected = new ArrayList<Boolean>();
        this.bluetoothInterface = bluetoothInterface ;

    }


    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (null == convertView) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.list_9_bluetooth, null);

            holder.bluetoothLayout =  convertView.findViewById(R.id.list_9_bluetooth_layout);
            holder.bluetoothName = (TextView) convertView.findViewById(R.id.list_9_bluetooth_name_tv);
            holder.bluetoothBorder = convertView.findViewById(R.id.list_9_bluetooth_border);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Label example: name "Reader" at address "AA:BB:CC:DD:EE:FF" splits into six parts, and
        // parts 4 and 5 give "Reader(EEFF)". The same label is built again in onSelected.
        holder.bluetoothName.setText(devices.get(position).getName() + "(" + devices.get(position).getAddress().split(":")[4] + devices.get(position).getAddress().split(":")[5] + ")");
        // The border is made visible first because a recycled view may still have it hidden from
        // the time it showed the last row.
        holder.bluetoothBorder.setVisibility(View.VISIBLE);

        // 判断是否为最后一个item，取消下划线
        if (getCount() - 1 == position){

            holder.bluetoothBorder.setVisibility(View.GONE);
        }

        // 判断是否选中该item
        if (isSelected.get(position)) {
            holder.bluetoothLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_3_bluetooth));
        } else {
            holder.bluetoothLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        return convertView;
    }


    /**
     * Keeps at most one row selected by clearing every flag before setting the chosen one. The
     * caller still has to refresh the list for the new highlight to show. position must index both
     * devices and isSelected.
     */
    public void onSelected(int position, BluetoothICCardDevice cardDevice) {

        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.set(i, false);
        }

        isSelected.set(position, true);
        bluetoothInterface.onBleConnectting(devices.get(position).getName() + "(" + devices.get(position).getAddress().split(":")[4] + devices.get(position).getAddress().split(":")[5] + ")");

        cardDevice.connectBleDevice(devices.get(position));

    }

    /**
     * The new list is stored as given, not copied. If it is shorter than the flag list, the flags
     * are rebuilt from empty and the old selection is lost; if it is longer, the existing flags
     * stay and false is appended. Example: 3 flags and 5 devices gives two added falses; 5 flags
     * and 2 devices gives a fresh list of two falses.
     */
    public void updateData(ArrayList<BluetoothDevice> newDevices) {

        this.devices = newDevices;

        if (isSelected.size() > newDevices.size()) {
            isSelected = new ArrayList<>();
        }

        while (isSelected.size() != newDevices.size()) {
            isSelected.add(false);
        }
    }

    class ViewHolder{

        View bluetoothLayout = null;
        TextView bluetoothName = null;
        View bluetoothBorder = null;
    }

}
