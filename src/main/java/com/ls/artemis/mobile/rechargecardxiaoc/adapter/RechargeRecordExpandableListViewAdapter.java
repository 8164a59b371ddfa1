/*
 * Supplies an ExpandableListView with recharge records that are fetched once in the constructor
 * and split into groups of consecutive records sharing a year and month. The constructor queries
 * the records through NetworkConnection. initMakeGroup then walks them in order and fills
 * recordsTotal, a list of groups that every other method reads by group and child position. Group
 * rows show the year and month of a group's first record, and child rows show trade number, amount
 * and a shortened time. Data is fixed once construction ends: observers are ignored and nothing
 * rebuilds recordsTotal.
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
import java.util.List;
import java.util.Locale;

public class RechargeRecordExpandableListViewAdapter implements
		ExpandableListAdapter {

	private SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy", Locale.CHINA);
	private SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM", Locale.CHINA);
	private SimpleDateFormat dateFormatDate = new SimpleDateFormat("dd", Locale.CHINA);
	private SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH", Locale.CHINA);
	private SimpleDateFormat dateFormatMinute = new SimpleDateFormat("mm", Locale.CHINA);
	/**
	 * Every record time must match this full pattern to be parsed; the narrower formats above only
	 * re-format a parsed Date, for grouping and for display.
	 */
	private SimpleDateFormat dateFormatInfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat dateFormatItemInfo = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	private NetworkConnection connection;
	private Date date;
	private Calendar calendar;
	private Context context;
	private List<Record> records;
	private Record[] recordArray;
	/**
	 * Groups in list order, each inner list holding one year-month run; recordsDefault is the run
	 * currently being filled.
	 */
	private ArrayList<ArrayList<Record>> recordsTotal;
	private ArrayList<Record> recordsDefault;

	class ViewHolderGroup {
		private LinearLayout monthLayout;
		private TextView monthTV;
	}

	class ViewHolderChild {
		private RelativeLayout recordLayout;
		private View borderV;
		private TextView orderTV;
		private TextView recordTV;
		private TextView timeTV;
	}

	public RechargeRecordExpandableListViewAdapter(Context context,
			String institution, String cardNo, String time) throws ParseException {
		this.context = context;
		records = new ArrayList<Record>();
		recordArray = new Record[0];
		recordsTotal = new ArrayList<>();
		recordsDefault = new ArrayList<>();

		// With a null institution no query runs, so the adapter stays empty and getGroupCount
		// returns 0. A ParseException from any record time escapes from this constructor.
		if (institution != null) {
			initRecordInfo(institution, cardNo, time);
			initMakeGroup();
		}
	}

	// Groups consecutive records by year and month
	private void initMakeGroup() throws ParseException {
		date = new Date();
		calendar = Calendar.getInstance();
		date = calendar.getTime();
		Date nextDate = new Date();
		if (records.size() > 0) {
			// Each record joins the current run, and the run is closed when the next record has a
			// different year or month. For months A, A, B: i=0 continues, i=1 closes [r0, r1]
			// because r2 differs, and i=2 is last so no check runs. The add after the loop then
			// stores [r2]. Empty input adds no group at all.
			for (int i = 0; i < records.size(); i++) {
				Date date = dateFormatInfo.parse(records.get(i).getTime());
				if (i + 1 != records.size()) {
					nextDate = dateFormatInfo.parse(records.get(i+1).getTime());
				}

				recordsDefault.add(records.get(i));
				if (i + 1 != records.size()) {
					if (!((dateFormatYear.format(date)).equals(dateFormatYear.format(nextDate))
							&& (dateFormatMonth.format(date)).equals(dateFormatMonth.format(nextDate)))) {
						recordsTotal.add(recordsDefault);
						recordsDefault = new ArrayList<>();
					}
				}
			}
			recordsTotal.add(recordsDefault);
		}
	}

	private void initRecordInfo(String institution, String cardNo, String time) {
		connection = new NetworkConnection(NetworkAddress.SERV_NAME_CUSTOM);
		recordArray = connection.queryCustomerWriteCardRecord(institution,
				cardNo, time);
		// A null or empty answer leaves records as the empty list made in the constructor, so
		// grouping yields no groups. Arrays.asList gives a fixed-size list backed by recordArray.
		if (recordArray != null && recordArray.length > 0)
			records = Arrays.asList(recordArray);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return recordsTotal.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		if (null == convertView) {
			holder = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expandable_2_recharge_record, null);
			holder.recordLayout = (RelativeLayout) convertView
					.findViewById(R.id.expand_1_record_layout);
			holder.borderV = convertView
					.findViewById(R.id.expandable_2_recharge_record_border);
			holder.orderTV = (TextView) convertView
					.findViewById(R.id.expandable_2_recharge_record_order);
			holder.recordTV = (TextView) convertView
					.findViewById(R.id.expandable_2_recharge_record_gas_info);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.expandable_2_recharge_record_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		// Converted views are reused, so the height and the border visibility are reset on every
		// call before the last-child check may hide the border.
		holder.recordLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
						context, 60)));
		holder.borderV.setVisibility(View.VISIBLE);
		if (recordsTotal.size() > 0) {
			holder.orderTV.setText(String.format(
					context.getResources().getString(
							R.string.expandable_2_recharge_record_order_str),
					recordsTotal.get(groupPosition).get(childPosition).getTradeNo()));
			// If the stored time does not parse, the exception is only printed and timeTV keeps
			// whatever text a reused view held.
			try {
				holder.timeTV.setText(String.format(context
						.getResources().getString(
								R.string.expandable_2_recharge_record_time_str),
						dateFormatItemInfo.format(dateFormatInfo.parse(recordsTotal.get(groupPosition).get(childPosition).getTime()))));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.recordTV.setText(String.format(context
					.getResources().getString(
							R.string.expandable_2_recharge_record_gas_str),
					recordsTotal.get(groupPosition).get(childPosition).getAmount()));
		}
		// The separator is hidden under the last row of each group only.
		if(childPosition == getChildrenCount(groupPosition)-1){
			holder.borderV.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The guard lets the empty adapter answer 0 instead of indexing an empty list.
		return recordsTotal.size() == 0 ? 0 : recordsTotal.get(groupPosition).size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return childId;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return recordsTotal.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return recordsTotal == null ? 0 : recordsTotal.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holder;
		if (convertView == null) {
			holder = new ViewHolderGroup();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expandable_1_month, null);
			holder.monthLayout = (LinearLayout) convertView
					.findViewById(R.id.expand_1_month_layout);
			holder.monthTV = (TextView) convertView
					.findViewById(R.id.expandable_1_month_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGroup) convertView.getTag();
		}
		holder.monthLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
						context, 25)));
		if (recordsTotal.size() > 0) {
			try {
				// Header text is the year plus 年 and the two-digit month plus 月, both taken from
				// the group's first record; a first record in month 03 gives a header ending in
				// 03月.
				holder.monthTV.setText(
						dateFormatYear.format(dateFormatInfo.parse(recordsTotal.get(groupPosition).get(0).getTime()))+"年"+
						dateFormatMonth.format(dateFormatInfo.parse(recordsTotal.get(groupPosition).get(0).getTime()))+"月");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return getGroupCount() == 0;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	/**
	 * Observers are not stored, so the list is never notified and its contents stay as built in
	 * the constructor.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

}
