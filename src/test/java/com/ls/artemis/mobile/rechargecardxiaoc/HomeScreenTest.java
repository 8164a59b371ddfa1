/*
 * Exercises the home screen, the Me screen and the records screen against the stub backend. Each
 * test starts the server, signs in for user me, seeds orders for that user, launches an activity
 * under Robolectric and waits for the background load to reach the views through the main looper.
 * Dates come from the current clock, so today's and yesterday's orders land on the right side of
 * the day boundary.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

/** Home screen, its navigation and the user's service records, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Date prefix with a trailing space, so TODAY + "12:00:00" forms a full yyyy-MM-dd HH:mm:ss
     * time.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA).format(new Date());
    /**
     * 86400000 ms is 24 hours, giving the previous day's prefix.
     */
    private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA)
            .format(new Date(System.currentTimeMillis() - 86400000L));
    private BackendServer server;
    /**
     * Kept so a test can log this session out and make the app's next fetch fail.
     */
    private NetworkConnection login;
    private String token;

    @Before
    public void signIn() throws Exception {
        server = new BackendServer().start(18443);
        NetworkAddress.CONTEXT = RuntimeEnvironment.getApplication();
        new NetworkAddress(0);
        // Static and shared by every test, so it is cleared before each sign-in to keep no token
        // from an earlier test.
        BaseAction.token = null;
        login = new NetworkConnection(NetworkAddress.SERV_LOGINS);
        token = login.login("code", "me");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Seeds one order into the stub server, all fields as text like Record's properties; cardNo
     * comes from tradeNo, so B gives C-B.
     */
    private void put(String tradeNo, String time, String amount) {
        Map<String, String> order = new HashMap<>();
        order.put("openId", "me");
        order.put("institutionNo", "towngas-hz");
        order.put("cardNo", "C-" + tradeNo);
        order.put("tradeNo", tradeNo);
        order.put("payment", "50");
        order.put("amount", amount);
        order.put("time", time);
        server.orders.add(order);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 polls of 25 ms, about 10 s, each running queued main-looper work so results
        // posted from background threads reach the views.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String started(Activity from, View clicked) {
        clicked.performClick();
        // getNextStartedActivity consumes the intent it returns, so each call sees the next
        // started activity.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeListsTodaysWritesAndRefreshesOnPull() throws Exception {
        // Yesterday at 23:59:59 must be left out while A at 00:00:01 counts, testing both edges of
        // today.
        put("Y", YESTERDAY + "23:59:59", "7");
        put("A", TODAY + "00:00:01", "10.5");
        put("B", TODAY + "12:00:00", "2");
        MainViewActivity home = Robolectric.setupActivity(MainViewActivity.class);
        XListView list = home.findViewById(R.id.main_4_homepage_new_order_lv);
        // 3 is the header row plus A and B, since XListView's header takes adapter position 0.
        await(() -> list.getAdapter().getCount() == 3);
        // Parsing drops a leading zero, so day 05 shows as 5.
        assertEquals(String.valueOf(Integer.parseInt(TODAY.substring(8, 10))), text(home, R.id.calendar_1_date_tv));
        // 10.5 + 2 = 12.5, shown with two decimals as 12.50; yesterday's 7 is not counted.
        assertEquals("今日已写卡 2 次，合计气量 12.50", text(home, R.id.main_4_homepage_finished_info));
        // Position 1, the first data row, holds B, the later order, so today's list runs newest
        // first.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("卡号：C-B", text(row, R.id.list_3_order_custom_card_num));
        // Amount "2" shows as 2.0 here, unlike the records screen's 2.
        assertEquals("气量：2.0", text(row, R.id.list_3_order_custom_gas_num));

        put("C", TODAY + "06:00:00", "5");
        // All events share one timestamp; XListView reads only the action and raw y.
        long t = SystemClock.uptimeMillis();
        // Drag 10 to 150 to 300: moves of 140 and 150 add 77 and 83 px, a 160 px header, past the
        // 60 dp refresh height at density 1, so the release calls onRefresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300, 0));
        // 4 rows shows the pull refetched and picked up C, seeded after the first load.
        await(() -> list.getAdapter().getCount() == 4);
        // 10.5 + 2 + 5 = 17.50 over three writes.
        assertEquals("今日已写卡 3 次，合计气量 17.50", text(home, R.id.main_4_homepage_finished_info));
        // The header is back to the pull text with an HH:mm time, so the app both ended the
        // refresh and set the refresh time.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString()
                .matches("下拉刷新\n最后更新: \\d\\d:\\d\\d"));

        // The first back press only warns; the second finishes the activity.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeShowsEmptyTextThenFailureToast() throws Exception {
        // Only yesterday's order exists, so today is empty, the empty text shows and no toast
        // appears.
        put("Y", YESTERDAY + "23:59:59", "7");
        MainViewActivity home = Robolectric.setupActivity(MainViewActivity.class);
        await(() -> text(home, R.id.main_4_homepage_user_order_tv).equals("暂无写卡记录"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Ending the session from setup makes the next activity's fetch fail, which must show as a
        // toast.
        login.logout(token);
        Robolectric.setupActivity(MainViewActivity.class);
        await(() -> "获取写卡记录失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeAndMeOpenTheirScreens() throws Exception {
        put("A", TODAY + "00:00:01", "10.5");
        MainViewActivity home = Robolectric.setupActivity(MainViewActivity.class);
        XListView list = home.findViewById(R.id.main_4_homepage_new_order_lv);
        // 2 is the header plus order A.
        await(() -> list.getAdapter().getCount() == 2);
        // The title's home image opens Me, and its right button opens customer service.
        assertEquals(MeViewActivity.class.getName(), started(home, home.findViewById(R.id.title_1_home_img)));
        assertEquals(CustomerServiceViewActivity.class.getName(),
                started(home, home.findViewById(R.id.title_1_right_layout_btn)));
        // Clicked directly instead of through started, because the intent's extras are checked
        // too.
        home.findViewById(R.id.main_4_homepage_more_img).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(UserWriteCardViewActivity.class.getName(), more.getComponent().getClassName());
        List<?> passed = (List<?>) more.getSerializableExtra("INTENT_EXTRA_NAME_RECORD");
        // The extra is a Serializable list of today's Record objects.
        assertEquals("A", ((Record) passed.get(0)).getTradeNo());

        // Me starts with the intent from the more button; its orders button must then pass a
        // one-record list.
        MeViewActivity me = Robolectric.buildActivity(MeViewActivity.class, more).setup().get();
        assertEquals(UserInfoViewActivity.class.getName(), started(me, me.findViewById(R.id.main_5_mine_myinfo_include)));
        me.findViewById(R.id.main_5_mine_orders_info_include).performClick();
        Intent orders = shadowOf(me).getNextStartedActivity();
        assertEquals(UserWriteCardViewActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, ((List<?>) orders.getSerializableExtra("INTENT_EXTRA_NAME_RECORD")).size());
        assertEquals(SettingViewActivity.class.getName(), started(me, me.findViewById(R.id.main_5_mine_settings_include)));
    }

    @Test
    public void serviceRecordsGroupedByDayAfterSwipe() throws Exception {
        // Started before any order is seeded, so the first load is empty and the empty tip shows.
        UserWriteCardViewActivity records = Robolectric.setupActivity(UserWriteCardViewActivity.class);
        View empty = records.findViewById(R.id.main_g_empty_tip);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无写卡记录", text(empty, R.id.empty_text));

        put("Y", YESTERDAY + "23:59:59", "7");
        put("A", TODAY + "00:00:01", "10.5");
        put("B", TODAY + "12:00:00", "2");
        SwipeRefreshLayout swipe = records.findViewById(R.id.main_g_custom_recharge_record_expandableListView_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        ExpandableListView list = records.findViewById(R.id.main_g_custom_recharge_record_expandableListView);
        // Two groups: today with A and B, yesterday with Y.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, days.getChildrenCount(0));
        assertEquals(1, days.getChildrenCount(1));
        // Both groups come expanded after loading, without any click.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Keeps leading zeros, so a 05 day stays 05 here, unlike the home calendar's 5, and ends
        // with a space.
        String day = TODAY.substring(0, 4) + "年" + TODAY.substring(5, 7) + "月" + TODAY.substring(8, 10) + "日 ";
        assertEquals(day, text(days.getGroupView(0, true, null, list), R.id.expandable_1_month_tv));
        // Child 0 of today is B at 12:00, so orders within a day also run newest first.
        View child = days.getChildView(0, 0, false, null, list);
        assertEquals("订单号：B", text(child, R.id.expandable_2_recharge_record_order));
        assertEquals("时间：12:00", text(child, R.id.expandable_2_recharge_record_time));
        // Amount "2" shows unchanged here, not as 2.0 as on the home screen.
        assertEquals("气量：2", text(child, R.id.expandable_2_recharge_record_gas_info));
    }
}
