/*
 * Loads the user's card-writing records once, when built with a non-null institution code. It
 * lists each record with its card number, amount and time string. records stays null when there is
 * no institution code or the query returns nothing, and getCount then reports 0. getTotalGasValue
 * walks the same list to count and total the orders whose time falls on the device's current day.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.artemis.mobile.rechargecardxiaoc.R;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class HomepageOrderListViewAdapter extends BaseAdapter {

    private Context context = null;
    private Record[] recordArray = null;
    private ArrayList<Record> records = null;
    private NetworkConnection connection = null;

    /**
     * A null institution code skips the network query entirely and leaves the list empty.
     */
    public HomepageOrderListViewAdapter(Context context, String institutionCode, String openId, String interval) {
        this.context = context;
        if (institutionCode != null) {
            this.initRecordInfo(openId, interval, institutionCode);
        }
    }

    public ArrayList<Record> getRecords(){
        return records;
    }

    private void initRecordInfo(String openId, String interval, String institutionCode) {

        // 获取写卡记录
        connection = new NetworkConnection(NetworkAddress.SERV_NAME_CUSTOM);
        recordArray = connection.queryUserWriteCardRecords(institutionCode, openId, interval);

        if (recordArray != null && recordArray.length > 0) {
            records = new ArrayList<>();
            records.addAll(Arrays.asList(recordArray));
        }
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * Returns {Integer count, Float sum} for records dated today. Example: today's amounts "10"
     * and "2.5" plus one record from an earlier day give {2, 12.5f}. A bad amount or time string
     * stops the loop, and the totals reached so far are returned.
     */
    public Object[] getTotalGasValue() {

        int totalCountOrder = 0;
        float totalGasValue = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.CHINA);
        SimpleDateFormat dateFormatServ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Formatting both sides as yyMMdd turns the check into a plain calendar-day string
        // comparison.
        String currentDate = dateFormat.format(Calendar.getInstance().getTime());

        try {
            // The null check is part of the loop condition, so a null records list yields {0,
            // 0.0f}.
            for (int i = 0; records != null && i < records.size(); i++) {

                if (dateFormat.format(dateFormatServ.parse(records.get(i).getTime())).equals(currentDate)) {

                    totalGasValue += Float.parseFloat(records.get(i).getAmount());
                    totalCountOrder += 1;
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Object[]{totalCountOrder, totalGasValue};
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_3_order_custom, null);
            holder.cardNumTV = (TextView) convertView.findViewById(R.id.list_3_order_custom_card_num);
            holder.gasNumTV = (TextView) convertView.findViewById(R.id.list_3_order_custom_gas_num);
            holder.timeTV = (TextView) convertView.findViewById(R.id.list_3_order_custom_time);
            holder.borderV = convertView.findViewById(R.id.list_3_order_custom_border);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.borderV.setVisibility(View.VISIBLE);

        if (records != null && records.size() > 0) {
            
            holder.cardNumTV.setText(String.format(context.getResources().getString(R.string.main_4_homepage_card_num), records.get(position).getCardNo()));
            // The amount goes through Float and back, so "10" is shown as "10.0". An amount that
            // is not a number throws NumberFormatException here, and nothing catches it.
            holder.gasNumTV.setText(String.format(context.getResources().getString(R.string.main_4_homepage_gas_num), String.valueOf(Float.parseFloat(records.get(position).getAmount())) ));
            holder.timeTV.setText(records.get(position).getTime());

            // The last row hides its bottom border. The else branch restores it on a recycled view
            // that last showed the final row.
            if (position == records.size() - 1){
                // 最后一个item
                holder.borderV.setVisibility(View.INVISIBLE);
            } else {

                holder.borderV.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }


    class ViewHolder{
        TextView cardNumTV = null;
        TextView gasNumTV = null;
        TextView timeTV = null;
        View borderV = null;
    }
}
