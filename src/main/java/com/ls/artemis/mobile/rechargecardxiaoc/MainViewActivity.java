/*
 * Home screen after login: it shows today's date, the user's write-card records and a summary of
 * today's count and amount. initView fills the calendar header, then builds
 * RequireUserWriteCardRecordsAction with this activity as its listener, binds that action's
 * adapter to the XListView and requests records. Results arrive in onUserOrderInfoGetSucc,
 * onUserOrderInfoGetFailed or onUserOrderInfoGetSuccEmpty. Each of these updates the summary or
 * the empty tip, then calls resetListView to end the pull refresh and stamp the time. onResume
 * requests records again and, when a token is loaded, rechecks the login; onIsNotLogin clears the
 * task and returns to the login screen. The adapter's records travel as the
 * "INTENT_EXTRA_NAME_RECORD" extra to the record list and the "me" screens.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.IsLoginAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LogoutAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.RequireUserWriteCardRecordsAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.IsLoginInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnMainViewChangeInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.xlistview.XListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 首页界面
 * 首页用户登录成功返回的界面
 * 提供写卡记录列表，获取当天写卡数量
 * 进入个人信息中心界面和客服界面
 */
public class MainViewActivity extends BaseActivity implements View.OnClickListener,
        OnMainViewChangeInterface, XListView.IXListViewListener,IsLoginInterface {

    private View calendarV;
    private ImageView moreIV;
    private XListView orderLV;
    private TextView stopOrderTV;
    private TextView todayInfoTV;
    private View userOrderPBLayout;
    private ProgressBar userOrderPB;
    private TextView userOrderPBTV;

    private TextView dateTV;
    private TextView weekTV;
    private TextView yearAndMonthTV;

    private RequireUserWriteCardRecordsAction action;

    /**
     * Formats the list's last-refresh label as hour and minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private Date date = null;
    /**
     * While true, the next onStartRefresh shows the loading panel. onResume sets it and
     * onStartRefresh clears it, so only the first refresh after each resume shows the panel.
     */
    private boolean flagRecordFirstGetted = true;

    private ImageView homeIV;
    private ImageView servIV;

    /**
     * Time of the last back press. Starting at 0 means the first press always shows the exit
     * toast.
     */
    private long backTime=0;

    @Override
    public int getResourceId() {
        return R.layout.main_4_homepage;
    }

    @Override
    public void initView() {
        titleTV.setText("充卡小C");
        titleBackIV.setVisibility(View.GONE);
        titleBackTV.setVisibility(View.GONE);
        // Clears the back area's click handler, because the home screen has no back navigation.
        titleBackLayout.setOnClickListener(null);

        homeIV = (ImageView)findViewById(R.id.title_1_home_img);
        servIV = (ImageView)findViewById(R.id.title_1_right_serv);

        homeIV.setImageDrawable(getResources().getDrawable(R.drawable.indexuser_2x));
        servIV.setImageDrawable(getResources().getDrawable(R.drawable.fuwu_icon_2x));
        homeIV.setVisibility(View.VISIBLE);
        servIV.setVisibility(View.VISIBLE);

        calendarV = findViewById(R.id.main_4_homepage_calendar_include);

        moreIV = (ImageView) findViewById(R.id.main_4_homepage_more_img);
        orderLV = (XListView) findViewById(R.id.main_4_homepage_new_order_lv);
        stopOrderTV = (TextView)findViewById(R.id.main_4_homepage_stop_order_tv);
        todayInfoTV = (TextView)findViewById(R.id.main_4_homepage_finished_info);

        userOrderPBLayout = findViewById(R.id.main_4_homepage_user_order_pb_layout);
        userOrderPB = (ProgressBar) findViewById(R.id.main_4_homepage_user_order_pb);
        userOrderPBTV = (TextView) findViewById(R.id.main_4_homepage_user_order_tv);

        dateTV = (TextView)findViewById(R.id.calendar_1_date_tv);
        weekTV = (TextView)findViewById(R.id.calendar_1_week_tv);
        yearAndMonthTV = (TextView)findViewById(R.id.calendar_1_monthyear_tv);

        // Shows a count of 0 and an amount of 0.00 until records arrive.
        todayInfoTV.setText(String.format(this.getResources().getString(R.string.
                        main_4_homepage_finished_info),
                "0","0.00"));

        //初始化日历
        initCalendar();

        initOrder();
    }

    private void initCalendar(){
        //获取当日的date
        Date date = Calendar.getInstance().getTime();

        // One formatter is reused: "d" gives the day of month without a leading zero, "EEEE" the
        // full weekday name in the Chinese locale, and "yyyy/M" the year and unpadded month.
        SimpleDateFormat format = new SimpleDateFormat("d",Locale.CHINA);
        dateTV.setText(format.format(date));

        format.applyPattern("EEEE");
        weekTV.setText(format.format(date));

        format.applyPattern("yyyy/M");
        yearAndMonthTV.setText(format.format(date));
    }

    private void initOrder(){
        userOrderPBLayout.setVisibility(View.VISIBLE);
        userOrderPB.setVisibility(View.VISIBLE);
        userOrderPBTV.setVisibility(View.VISIBLE);
        userOrderPBTV.setText(MainViewActivity.this.getResources().getString(
                R.string.dialog_3_progress_tip_read_user_order_info));

        // Pull-down refresh is on and load-more is off, which matches the empty onLoadMore.
        orderLV.setPullRefreshEnable(true);
        orderLV.setPullLoadEnable(false);
        // Label shown until the first resetListView replaces it with a real time.
        orderLV.setRefreshTime("从未");

        //请求用户写卡记录
        action = new RequireUserWriteCardRecordsAction(this,MainViewActivity.this);
        // The adapter is bound before the request so the list shows the action's data once it is
        // filled.
        orderLV.setAdapter(action.getAdapter());
        // On a first start, onResume runs after initView and calls doAction again, so records are
        // requested twice.
        action.doAction();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initLinsteners() {
        titleRightLayout.setOnClickListener(this);
        homeIV.setOnClickListener(this);
        moreIV.setOnClickListener(this);
        orderLV.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()){
            case R.id.main_4_homepage_more_img:{
                intent = new Intent(MainViewActivity.this,UserWriteCardViewActivity.class);
                //将写卡记录以intent的extra值传给下一页
                deliverUserRecordData(intent);
                startActivity(intent);
                break;
            }
            case R.id.title_1_home_img:{
                intent = new Intent(MainViewActivity.this,MeViewActivity.class);
                deliverUserRecordData(intent);
                startActivity(intent);
                break;
            }
            case R.id.title_1_right_layout_btn:{
                intent = new Intent(MainViewActivity.this,CustomerServiceViewActivity.class);
                startActivity(intent);
                break;
            }
            default:break;
        }
    }

    //将写卡记录信息放入下一个界面意图中的Extra
    private void deliverUserRecordData(Intent intent){
        // A null or empty record list is sent as a new empty ArrayList, so the receiving screen
        // always gets a non-null extra.
        if (action.getAdapter().getRecords()==null || action.getAdapter().getRecords().size()==0){
            intent.putExtra("INTENT_EXTRA_NAME_RECORD",new ArrayList());
        }else {
            intent.putExtra("INTENT_EXTRA_NAME_RECORD",action.getAdapter().getRecords());
        }
    }

    @Override
    public void onUserOrderInfoGetSucc() {
        //更新当天写卡信息显示
        todayInfoTV.setText(String.format(MainViewActivity.this.getResources()
                        .getString(R.string.main_4_homepage_finished_info),
                action.getAdapter().getTotalGasValue()[0],
                new BigDecimal(((Float) action.getAdapter().getTotalGasValue()[1]).floatValue()).
                        setScale(2,BigDecimal.ROUND_HALF_UP)));

        // On success the loading panel is hidden and the list alone shows the records.
        userOrderPBLayout.setVisibility(View.INVISIBLE);
        resetListView();
    }

    @Override
    public void onUserOrderInfoGetFailed() {
        Toast.makeText(MainViewActivity.this,
                MainViewActivity.this.getResources().getString(
                        R.string.main_4_homepage_progressbar_tip_record_filed),Toast.LENGTH_SHORT).show();

        // A failure shows a toast and then the same empty tip as an empty result.
        tipRecordEmpty();

        resetListView();
    }

    @Override
    public void onUserOrderInfoGetSuccEmpty() {
        tipRecordEmpty();

        resetListView();
    }

    private void resetListView(){
        // Re-setting the adapter and invalidating the views redraws the rows from the adapter's
        // current data. stopRefresh then closes the pull header, and the label shows the current
        // time.
        orderLV.setAdapter(action.getAdapter());
        orderLV.invalidateViews();
        orderLV.stopRefresh();

        date = Calendar.getInstance().getTime();
        orderLV.setRefreshTime(dateFormat.format(date));
    }

    private void tipRecordEmpty(){
        userOrderPBLayout.setVisibility(View.VISIBLE);
        userOrderPBTV.setText(MainViewActivity.this.getResources().getString(
                R.string.main_4_homepage_progressbar_record_empty));
        // The spinner is removed while the tip text stays visible in the panel.
        userOrderPB.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls disconnectBle on a new LogoutAction each time the home screen is destroyed.
        new LogoutAction(this).disconnectBle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the loading panel so that the refresh started on the next line shows it.
        flagRecordFirstGetted = true;
        this.action.doAction();
        // The session is rechecked only when a token has been loaded; a null token skips the
        // check.
        if (BaseAction.token!=null){
            IsLoginAction action =new IsLoginAction(this);
            action.isLogin();
        }
    }

    @Override
    public void onRefresh() {
        //重新请求写卡记录
        action.doAction();
    }

    @Override
    public void onLoadMore() {
        //不做任何处理
    }

    @Override
    public void onBackPressed() {
        //两次返回
        if (Calendar.getInstance().getTimeInMillis()-backTime < 3000L){
            finish();
        }else {
            Toast.makeText(this,this.getResources().getString(R.string.toast_1_exit_tip),Toast.LENGTH_SHORT).show();
            backTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public void onStartRefresh() {
        // The first refresh after a resume rebinds the adapter and shows the spinner and text;
        // later pull refreshes hide the panel and rely on the list header.
        if (this.flagRecordFirstGetted){
            orderLV.setAdapter(action.getAdapter());
            orderLV.invalidateViews();

            userOrderPBLayout.setVisibility(View.VISIBLE);
            userOrderPB.setVisibility(View.VISIBLE);
            userOrderPBTV.setVisibility(View.VISIBLE);
            userOrderPBTV.setText(MainViewActivity.this.getResources().getString(
                    R.string.dialog_3_progress_tip_read_user_order_info));

            this.flagRecordFirstGetted=false;
        } else {
            userOrderPBLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A valid session leaves the screen as it is.
     */
    @Override
    public void onIsLogin() {
    }

    @Override
    public void onIsNotLogin() {
        //提示登录已失效，点击后重新登录
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setTitle("登录已失效，请重新登录！");
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                alertDialog.dismiss();
                // finishAffinity closes this screen and the activities below it in the same task
                // before the login screen opens, so back cannot return to a screen whose session
                // has expired.
                finishAffinity();
                Intent intent = new Intent(MainViewActivity.this,LoginByAlipayActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }
}
