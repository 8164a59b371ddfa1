/*
 * Lists the pre-purchase records for one card, fetched while the adapter is constructed, and
 * tracks a single chosen row. The constructor copies the query result into preloadRecords and then
 * creates one false flag per entry of preloadRecordArray. Because the list copies every element of
 * a non-empty array in order, the list, the array and the flags share the same indexes.
 * setItemIfChoosen marks one row, and getChoosenItem reports the raw array with the chosen index,
 * or -1 when none is chosen.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.adapter;

import android.content.Context;
import android.text.Html;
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
import java.util.Locale;

public class RechargeGasPreloadInfoAdapter extends BaseAdapter{

    private Context context = null;
    private Record[] preloadRecordArray = null;					// 原接口返回的预购信息
    private ArrayList<Record> preloadRecords = null;		// 处理后的预购信息
    private ArrayList<Boolean> isChoosen = null;
    private NetworkConnection connection = null;

    public RechargeGasPreloadInfoAdapter(Context context, String insititution, String cardNum) {

        this.context = context;

        // Starting with an empty array means the flag setup and setItemIfChoosen have an array to
        // read even when the institution is null and no query runs.
        this.preloadRecordArray = new Record[]{};
        this.preloadRecords = new ArrayList<>();
        this.isChoosen = new ArrayList<Boolean>();

        // 1.初始化预购信息
        if (insititution != null) {
            this.initRecordsInfo(insititution, cardNum);
        }

        // 2.初始化列表选中情况
        this.initChoosenViewInfo();

    }


    private void initRecordsInfo(String insititution, String cardNum) {

        // 获取预购信息记录
        connection = new NetworkConnection(NetworkAddress.SERV_NAME_CUSTOM);
        // The result may be null. Then no records are listed, no flags are created, and
        // getChoosenItem returns a null array.
        preloadRecordArray = connection.queryPrelodRecord(insititution, cardNum);



        if (preloadRecordArray != null && preloadRecordArray.length > 0) {
            preloadRecords.addAll(Arrays.asList(preloadRecordArray));
        }

    }

    /**
     * @Description 初始化处理预购信息选中
     */
    private void initChoosenViewInfo() {

        // The flags are sized from the raw array rather than the list. The two match because the
        // list is filled from the whole array.
        if (preloadRecordArray != null) {
            for (int i = 0; i < preloadRecordArray.length; i++) {
                isChoosen.add(false);
            }
        } else return;

    }



    @Override
    public int getCount() {
        return preloadRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return preloadRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_8_preload, null);
            holder = new ViewHolder();
            holder.choosenTV = (TextView) convertView.findViewById(R.id.list_8_preload_choosen_icon);
            holder.gasAndMoneyTV = (TextView) convertView.findViewById(R.id.list_8_preload_money_and_gas);
            holder.timeTV = (TextView) convertView.findViewById(R.id.list_8_preload_order_time_tv);
            holder.aliPaySerialNumberTV = (TextView) convertView.findViewById(R.id.list_8_preload_order_tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置选中的背景颜色
        if (isChoosen.get(pos)) {
            holder.choosenTV.setBackground(context.getResources().getDrawable(R.drawable.shape_8_list_choosen));
        } else {
            holder.choosenTV.setBackground(context.getResources().getDrawable(R.drawable.shape_8_list_unchoosen));
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d H:mm", Locale.CHINA);
        SimpleDateFormat dateFormatOld = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        if (preloadRecords != null && preloadRecords.size() > 0){

            holder.aliPaySerialNumberTV.setText(String.format(context.getResources().getString(R.string.list_8_preload_alipaySerialNumber), preloadRecords.get(pos).getAlipaySerial()));
            holder.timeTV.setText(preloadRecords.get(pos).getAlipayDate().toString());
            // The payment passes through Integer.valueOf, so "050" is shown as "50" and a
            // non-integer string throws NumberFormatException. The formatted text goes through
            // Html.fromHtml so any markup in the string resource is applied.
            holder.gasAndMoneyTV.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.list_8_preload_money_and_gas), String.valueOf(Integer.valueOf(preloadRecords.get(pos).getPayment())), preloadRecords.get(pos).getAmount())));

        } else {

            holder.aliPaySerialNumberTV.setText(String.format(context.getResources().getString(R.string.list_8_preload_alipaySerialNumber), "20160325ZFB16609621"));
            holder.gasAndMoneyTV.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.list_8_preload_money_and_gas), String.valueOf(pos), String.valueOf(pos))));
            try {
                holder.timeTV.setText(dateFormat.format(dateFormatOld.parse("2016-12-02 14:33:33")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        return convertView;
    }


    /**
     * @return Object[], position 0 = total info; position 1 = choosen index
     */
    public Object[] getChoosenItem() {

        // Returns on the first flag that is set; setItemIfChoosen keeps at most one set.
        for (int i = 0; i < this.getCount(); i++) {

            if (isChoosen.get(i)) {

                // The index is valid for both the returned array and preloadRecords, since both
                // keep the same order.
                return new Object[]{preloadRecordArray, i};

            }
        }

        return new Object[]{preloadRecordArray, -1};
    }


    /**
     * @param position 当前item项position
     */
    public void setItemIfChoosen(int position) {

        // Every flag is cleared first so that only one row stays chosen.
        for (int i = 0; i < preloadRecordArray.length; i++) {
            isChoosen.set(i, false);
        }

        // The argument is one more than the record index: position 1 chooses record 0. Position 0
        // would give index -1 and throw IndexOutOfBoundsException.
        isChoosen.set(position - 1, true);
    }


    /**
     * @Description 提供视图控件
     */
    class ViewHolder {
        TextView choosenTV = null;  // 是否选中
        TextView gasAndMoneyTV = null;      // 付款金额和气量
        TextView timeTV = null; // 充值时间
        TextView aliPaySerialNumberTV = null;   // 对应支付宝流水号
    }
}
