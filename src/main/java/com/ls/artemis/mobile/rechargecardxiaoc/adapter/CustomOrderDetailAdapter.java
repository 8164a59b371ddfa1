/*
 * Fetches the user's card-writing records from the network while it is being constructed. It
 * splits them into runs of neighbouring records that fall on the same calendar day and feeds an
 * ExpandableListView with one header per run and one row per record. Records keep the order the
 * server returns them in. Only neighbours are compared, so the same day appearing in two separate
 * runs becomes two groups. The data is loaded once, and the observer methods do nothing, so no
 * change is ever signalled to the list.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls.artemis.mobile.rechargecardxiaoc.R;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomOrderDetailAdapter implements ExpandableListAdapter {

    private Context context = null;
    private Record[] recordArray = null;
    private ArrayList<Record> records = null;
    private ArrayList<Record> recordsDefault = null;
    private ArrayList<ArrayList<Record>> recordsTotal = null;
    private NetworkConnection connection = null;
    private SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy", Locale.CHINA);
    private SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM", Locale.CHINA);
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("dd", Locale.CHINA);
    private SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH", Locale.CHINA);
    private SimpleDateFormat dateFormatMinute = new SimpleDateFormat("mm", Locale.CHINA);
    /**
     * Every Record time is parsed with this server pattern; a time in any other shape throws
     * ParseException.
     */
    private SimpleDateFormat dateFormatInfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat dateFormatTitleInfo = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private SimpleDateFormat dateFormatItemInfo = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private Date date = null;
    private Calendar calendar = null;

    /**
     * Groups are built only when the query returned at least one record. Otherwise recordsTotal
     * stays empty and the list shows nothing. A record time that fails to parse makes the
     * constructor throw ParseException.
     */
    public CustomOrderDetailAdapter(Context context, String openId, String interval, String institutionCode) throws ParseException {
        this.context = context;
        this.recordsTotal = new ArrayList<>();
        this.recordsDefault = new ArrayList<>();
        this.records = new ArrayList<>();
        this.initRecordInfo(openId, interval, institutionCode);

        if (recordArray != null && recordArray.length > 0) {
            this.initMakeGroup();
        }
    }

    private void initRecordInfo(String openId, String interval, String institutionCode) {

        // 获取写卡记录
        connection = new NetworkConnection(NetworkAddress.SERV_NAME_CUSTOM);
        // A null or empty result leaves records as the empty list created in the constructor.
        recordArray = connection.queryUserWriteCardRecords(institutionCode, openId, interval);

        if (recordArray != null && recordArray.length > 0) {
            records = new ArrayList<>();
            records.addAll(Arrays.asList(recordArray));
        }
    }

    /**
     * Each record is appended to the current run, and the run is closed whenever the next record's
     * day differs. Example with days A, A, B: at i=0 the next record is still day A, so there is
     * no split; at i=1 the next is day B, so [r0, r1] is closed; r2 starts a new run, which is
     * added after the loop, giving [[r0, r1], [r2]].
     */
    private void initMakeGroup() throws ParseException {

        date = new Date();
        calendar = Calendar.getInstance();
        date = calendar.getTime();
        Date recordDate = new Date();
        Date nextDate = new Date();

        // 日期分组
        if (records.size() > 0) {

            for (int i = 0; i < records.size(); i++) {
                recordDate = dateFormatInfo.parse(records.get(i).getTime());

                // The last record has no successor. The second check below skips the comparison
                // for it, so the stale nextDate is never used.
                if (i + 1 != records.size()) {
                    nextDate = dateFormatInfo.parse(records.get(i + 1).getTime());
                }
                recordsDefault.add(records.get(i));

                if (i + 1 != records.size()) {

                    // Year, month and day strings are compared separately; two records share a
                    // group only when all three match.
                    if (!dateFormatYear.format(recordDate).equals(dateFormatYear.format(nextDate))
                            || !dateFormatMonth.format(recordDate).equals(dateFormatMonth.format(nextDate))
                            || !dateFormatDate.format(recordDate).equals(dateFormatDate.format(nextDate))) {
                        // 按照日期分组
                        recordsTotal.add(recordsDefault);
                        recordsDefault = new ArrayList<>();
                    }
                }
            }

            // The last run always holds at least one record, because records is non-empty and each
            // split is followed by at least one more add.
            recordsTotal.add(recordsDefault);
        }
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Empty means no date groups; this is the case when the query returned nothing.
        return getGroupCount() == 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return recordsTotal.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return recordsTotal.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroup holderGroup;

        if (convertView == null) {
            holderGroup = new ViewHolderGroup();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_1_month, null);
            holderGroup.dateLayout = (LinearLayout) convertView.findViewById(R.id.expand_1_month_layout);
            holderGroup.dateTV = (TextView) convertView.findViewById(R.id.expandable_1_month_tv);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }

        // 设置高度值
        try {
            // The header height is fixed at 25dp, converted to pixels, because the row is inflated
            // with a null parent and so has no layout params from the XML.
            holderGroup.dateLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 25)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置标题日期信息
        if (recordsTotal.size() > 0) {
            try {
                // The header reads "yyyy年MM月dd日 " from the group's first record. Every group is
                // non-empty, so get(0) always exists.
                holderGroup.dateTV.setText(new StringBuilder().append(dateFormatYear.format(dateFormatInfo.parse(recordsTotal.get(groupPosition).get(0).getTime()))).append("年")
                        .append(dateFormatMonth.format(dateFormatInfo.parse(recordsTotal.get(groupPosition).get(0).getTime()))).append("月")
                        .append(dateFormatDate.format(dateFormatInfo.parse(recordsTotal.get(groupPosition).get(0).getTime()))).append("日").append(" ").toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when no groups exist, before any index is attempted.
        return recordsTotal.size() == 0 ? 0 : recordsTotal.get(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return recordsTotal.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group. getCombinedChildId passes it through
        // unchanged, and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderChild holderChild;

        if (convertView == null) {
            holderChild = new ViewHolderChild();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_2_recharge_record, null);
            holderChild.recordLayout = (RelativeLayout) convertView.findViewById(R.id.expand_1_record_layout);
            holderChild.borderV = convertView.findViewById(R.id.expandable_2_recharge_record_border);
            holderChild.orderTV = (TextView) convertView.findViewById(R.id.expandable_2_recharge_record_order);
            holderChild.gasTV = (TextView) convertView.findViewById(R.id.expandable_2_recharge_record_gas_info);
            holderChild.timeTV = (TextView) convertView.findViewById(R.id.expandable_2_recharge_record_time);
            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }

        // 设置项目控件的宽高
        try {
            holderChild.recordLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 60)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The border is reset to visible because a recycled row may have been the last child of a
        // group.
        holderChild.borderV.setVisibility(View.VISIBLE);

        // 设置订单信息
        if (recordsTotal.size() > 0) {
            holderChild.orderTV.setText(String.format(context.getResources().getString(R.string.expandable_2_recharge_record_order_str),
                    recordsTotal.get(groupPosition).get(childPosition).getTradeNo()));
            try {
                // Only HH:mm is shown because the day already appears in the group header.
                holderChild.timeTV.setText(String.format(context.getResources().getString(R.string.expandable_2_recharge_record_time_str),
                        dateFormatItemInfo.format(dateFormatInfo.parse(recordsTotal.get(groupPosition).get(childPosition).getTime()))));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holderChild.gasTV.setText(String.format(context.getResources().getString(R.string.expandable_2_recharge_record_gas_str),
                    recordsTotal.get(groupPosition).get(childPosition).getAmount()));
        }

        // 最后一个child不显示底部border
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holderChild.borderV.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    class ViewHolderGroup {
        private LinearLayout dateLayout = null;
        private TextView dateTV = null;
    }

    class ViewHolderChild {
        private RelativeLayout recordLayout = null;
        private View borderV = null;
        private TextView orderTV = null;
        private TextView gasTV = null;
        private TextView timeTV = null;
    }
}
