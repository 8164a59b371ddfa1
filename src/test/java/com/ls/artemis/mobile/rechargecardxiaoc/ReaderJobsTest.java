/*
 * Exercises each card reader job end to end from its own screen, with a ReaderRig supplying the
 * BackendServer and the attached BleReader for every test. Most tests first call rig.connect() so
 * BaseAction holds a connected device. They then click the screen's button and poll with until or
 * clockHeldUntil while the app's own threads talk to the reader and the server. Results are
 * checked in views, toasts and dialogs, in the server's state, and in card bytes decoded by
 * CardLayout. readCard and order set state up directly: the first fills BaseAction.cardInfo, the
 * second builds an order row for rig.server.orders.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.dialogText;
import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.text;
import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.until;
import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.INSTITUTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ls.artemis.mobile.iccard.object.ICCardInfo;
import com.ls.artemis.mobile.institution.service.ICCardServiceClient;
import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LogoutAction;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.reader.Card;
import stub.reader.CardLayout;

/** The card reader jobs, each from its screen, with the reader stand-in and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * Fresh per test; its constructor also resets the app's static state.
     */
    private ReaderRig rig;

    @Before
    public void start() throws Exception {
        rig = new ReaderRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void scanListsTheReaderAndATapConnectsItAndReadsItsId() {
        ActivityController<BluetoothListActivity> list = rig.connect();
        // The list screen finishes with result code 2 once the tap has connected, and the device
        // id read back must match the attached reader's id.
        assertEquals(2, shadowOf(list.get()).getResultCode());
        assertEquals(rig.reader.id, BaseAction.deviceId);
        assertEquals(BluetoothProfile.STATE_CONNECTED, BaseAction.cardDevice.connectState);
    }

    @Test
    public void readsTheCardNumberAndReturnsItToTheHub() {
        rig.connect();
        CustomerInfoViewActivity info = Robolectric.setupActivity(CustomerInfoViewActivity.class);
        info.findViewById(R.id.list_6_user_service_info_cardnum_read_tv).performClick();
        until(() -> "3301000001".equals(text(info, R.id.list_6_user_service_info_cardnum_tv)));
        // The server records which reader asked for the card, so this shows the read went through
        // the connected reader's id.
        assertEquals(rig.reader.id, rig.server.card.reader);

        info.findViewById(R.id.main_6_confirm_tv).performClick();
        Intent result = shadowOf(info).getResultIntent();
        // Confirm hands the number back with result code 11 under READ_CARD_NUM_CARD_NUM, the same
        // result hubShowsTheReadCardAndItsTilesOpenTheJobs feeds into the hub.
        assertEquals(11, shadowOf(info).getResultCode());
        assertEquals("3301000001", result.getStringExtra("READ_CARD_NUM_CARD_NUM"));
    }

    @Test
    public void readsTheRemainingGas() {
        rig.connect();
        RadiusVolumeViewActivity gas = Robolectric.setupActivity(RadiusVolumeViewActivity.class);
        gas.findViewById(R.id.main_a_read_card_gas_confirm_btn).performClick();
        until(() -> text(gas, R.id.main_a_read_card_gas_remain_gas_info).contains("52.5L"));
    }

    @Test
    public void writesAPaidOrderToTheCard() throws Exception {
        rig.connect();
        // Reading the value through ICCardServiceClient directly sets BaseAction.cardInfo as a
        // read would, here with the card's 52.5 of gas.
        BaseAction.cardInfo = ICCardServiceClient.readCardValue(rig.app, INSTITUTION, 2);
        assertEquals("52.5", BaseAction.cardInfo.getCardValue());
        // An extra unwritten order with no time, added before the list loads, so it is still
        // listed after the other order is written.
        rig.server.orders.add(order("TG-LATER", null));
        PreloadViewActivity preload = Robolectric.setupActivity(PreloadViewActivity.class);
        ListView list = preload.findViewById(R.id.main_9_preload_listview);
        until(() -> list.getAdapter() != null);
        // Position 1 is the first order, because the list's header takes position 0 (its adapter
        // is a HeaderViewListAdapter).
        list.performItemClick(null, 1, 0);
        preload.findViewById(R.id.main_9_preload_confirm_btn).performClick();
        Intent chosen = shadowOf(preload).getNextStartedActivity();

        // The write screen gets the intent the preload screen started, so the chosen row decides
        // what is written.
        Activity write = Robolectric.buildActivity(WriteCardViewActivity.class, chosen).setup().get();
        write.findViewById(R.id.main_b_recharge_card_gas_confirm_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_2_tip_confirm_btn_confirm).performClick();
        until(write::isFinishing);
        // The card held 52.5 and now decodes to 82.5, so the chosen order added 30.0 of gas.
        assertEquals("82.5", CardLayout.gasValue(rig.reader.card().read(CardLayout.GAS, CardLayout.GAS_LENGTH)));

        // Returning to the preload screen makes it reload; the written order drops out and only
        // TG-LATER remains, again at position 1 behind the header.
        shadowOf(preload).receiveResult(chosen, Activity.RESULT_CANCELED, null);
        until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals("TG-LATER", ((Record) list.getAdapter().getItem(1)).getTradeNo());
        // The server's written-card records for this card now begin with the order just written.
        Record[] records = new NetworkConnection(NetworkAddress.SERV_NAME_CUSTOM).queryCustomerWriteCardRecord(INSTITUTION, "3301000001", "");
        assertEquals("TG2016042500003", records[0].getTradeNo());
    }

    @Test
    public void aCardWithNoUnwrittenOrdersShowsTheEmptyList() throws Exception {
        rig.connect();
        // A second card, with no unwritten orders on the server, replaces the default one before
        // its value is read.
        rig.reader.insert(Card.gasCard("3301000002", "10.0"));
        BaseAction.cardInfo = ICCardServiceClient.readCardValue(rig.app, INSTITUTION, 2);
        PreloadViewActivity preload = Robolectric.setupActivity(PreloadViewActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the progress dialog shows before the answer
        until(() -> "预充值记录为空！".equals(ShadowToast.getTextOfLatestToast()));
        // Once the empty-list toast is up, no progress dialog may still be showing.
        assertNull(dialogText(R.id.dialog_3_progress_tip_read_card_tv));
        assertEquals(View.VISIBLE, preload.findViewById(R.id.main_9_preload_items_empty_tips).getVisibility());
    }

    @Test
    public void aFirstLoadThatFailsAtOnceLeavesNoProgressDialog() throws Exception {
        // With the server down every load fails at once; clockHeldUntil runs only tasks already
        // due, so a progress dialog scheduled for later has not appeared when the failure arrives.
        rig.server.stop();
        readCard();
        Robolectric.setupActivity(PreloadViewActivity.class);
        clockHeldUntil(() -> "预充值记录获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        Activity card = Robolectric.setupActivity(CustomerWriteCardRecordViewActivity.class);
        clockHeldUntil(() -> card.findViewById(R.id.main_d_empty_tip).getVisibility() == View.VISIBLE);
        Activity mine = Robolectric.setupActivity(UserWriteCardViewActivity.class);
        clockHeldUntil(() -> mine.findViewById(R.id.main_g_empty_tip).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // when the progress dialogs were to show
        // Had any of the three screens left its delayed progress dialog scheduled after failing,
        // the 50 ms advance would have shown it here.
        assertNull(dialogText(R.id.dialog_3_progress_tip_read_card_tv));
    }

    @Test
    public void aLogoutAfterTheReadsCrashesNoConnectionWatcher() throws Exception {
        // Exceptions thrown on the app's background threads reach the default handler, so
        // collecting them there shows whether a connection watcher threw after logout; a
        // CopyOnWriteArrayList is used because those threads add to it.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            rig.connect();
            CustomerInfoViewActivity info = Robolectric.setupActivity(CustomerInfoViewActivity.class);
            info.findViewById(R.id.list_6_user_service_info_cardnum_read_tv).performClick();
            until(() -> "3301000001".equals(text(info, R.id.list_6_user_service_info_cardnum_tv)));
            RadiusVolumeViewActivity gas = Robolectric.setupActivity(RadiusVolumeViewActivity.class);
            gas.findViewById(R.id.main_a_read_card_gas_confirm_btn).performClick();
            until(() -> text(gas, R.id.main_a_read_card_gas_remain_gas_info).contains("52.5L"));
            // Disconnects after both reads, tearing the device down while watchers may still be
            // checking the link.
            new LogoutAction(rig.app).disconnectBle();
            Thread.sleep(1500); // the watchers check the link every second
            assertEquals(List.of(), crashes);
        } finally {
            // Restored even on failure so later tests in the same JVM keep the original handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void listsTheCardsRecordsByMonthAndReloadsOnSwipe() {
        readCard();
        // The server already holds April's TG2016040200002, so one May order makes two month
        // groups.
        rig.server.orders.add(order("TG-MAY-1", "2016-05-06 10:00:00"));
        CustomerWriteCardRecordViewActivity records = Robolectric.setupActivity(CustomerWriteCardRecordViewActivity.class);
        ExpandableListView months = records.findViewById(R.id.main_d_search_recharge_record_expandableListView);
        until(() -> months.getExpandableListAdapter() != null && months.getExpandableListAdapter().getGroupCount() == 2);
        rig.server.orders.add(order("TG-MAY-2", "2016-05-20 10:00:00"));
        // onRefresh is called directly in place of a swipe, and the reload must pick up the second
        // May order.
        records.onRefresh();
        until(() -> months.getExpandableListAdapter().getChildrenCount(0) == 2);
        ExpandableListAdapter byMonth = months.getExpandableListAdapter();
        // Months run newest first and so do their records: May 20 comes before May 6 in group 0,
        // and April is group 1.
        assertEquals("TG-MAY-2", ((Record) byMonth.getChild(0, 0)).getTradeNo());
        assertEquals("TG2016040200002", ((Record) byMonth.getChild(1, 0)).getTradeNo());
    }

    @Test
    public void hubShowsTheReadCardAndItsTilesOpenTheJobs() {
        CustomerServiceViewActivity hub = Robolectric.setupActivity(CustomerServiceViewActivity.class);
        int[] tiles = {R.id.main_7_add_user_service_search_remain_gas, R.id.main_7_add_user_service_recharge,
                R.id.main_7_add_user_service_recharge_record};
        // With no card read yet, the first tile shows a dialog and starts nothing.
        hub.findViewById(tiles[0]).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(hub).getNextStartedActivity());
        hub.findViewById(R.id.main_7_add_user_service_info_layout_btn).performClick();
        Intent add = shadowOf(hub).getNextStartedActivity();
        assertEquals(CustomerInfoViewActivity.class.getName(), add.getComponent().getClassName());

        readCard();
        CustomerInfoViewActivity info = Robolectric.setupActivity(CustomerInfoViewActivity.class);
        info.findViewById(R.id.main_6_confirm_tv).performClick();
        // The info screen's result code and intent are delivered to the hub as the answer to the
        // add intent it started.
        shadowOf(hub).receiveResult(add, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(text(hub, R.id.main_7_card_num_info).contains("3301000001"));
        assertTrue(text(hub, R.id.main_7_institution_info).contains("港华燃气"));
        // Job classes line up with tiles by index, so both arrays must keep the same order.
        Class<?>[] jobs = {RadiusVolumeViewActivity.class, PreloadViewActivity.class, CustomerWriteCardRecordViewActivity.class};
        for (int i = 0; i < 3; i++) {
            hub.findViewById(tiles[i]).performClick();
            assertEquals(jobs[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLostLinkShowsTheToastAndTheHubsSwitchDisconnects() throws Exception {
        rig.connect();
        CustomerInfoViewActivity info = Robolectric.setupActivity(CustomerInfoViewActivity.class);
        info.findViewById(R.id.list_6_user_service_info_cardnum_read_tv).performClick();
        // The link drops right after the click; with the clock held the read never runs, so the
        // toast comes from noticing the lost link.
        rig.reader.dropLink();
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100); // the clock stays: the read, 500 ms on, never starts over the lost link
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(info.getString(R.string.toast_1_ble_device_disconnected), ShadowToast.getTextOfLatestToast());

        // Taken before the switch is tapped, because tapping it sets BaseAction.cardDevice to
        // null.
        BluetoothGatt gatt = BaseAction.cardDevice.bleUtils.bluetoothGatt;
        // Set before the hub is created, with an empty nested intent under SAVED_CUSTOM_SERV_INFO,
        // so the hub starts with a saved customer-info entry.
        BaseAction.savedUserInfoIntent = new Intent().putExtra("SAVED_CUSTOM_SERV_INFO", new Intent());
        CustomerServiceViewActivity hub = Robolectric.setupActivity(CustomerServiceViewActivity.class);
        hub.findViewById(R.id.title_1_right_layout_btn).performClick();
        assertNull(BaseAction.cardDevice);
        assertNull(BaseAction.deviceId);
        // The GATT handle taken earlier must be closed, not just dropped from BaseAction.
        assertTrue(((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed());
    }

    /** Runs the main looper's due tasks as real time passes, its clock held, until the condition holds. */
    private static void clockHeldUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 s of real time, while the looper clock never moves,
        // unlike until, which advances it 100 ms per round.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The card as a read leaves it. */
    private static void readCard() {
        BaseAction.cardInfo = new ICCardInfo();
        BaseAction.cardInfo.setCardNo("3301000001");
    }

    private static Map<String, String> order(String tradeNo, String time) {
        // Every order is for the same card and institution, pays 50 for 20.0, and reuses its trade
        // number as alipaySerial.
        Map<String, String> order = new HashMap<>();
        order.put("institutionNo", INSTITUTION);
        order.put("cardNo", "3301000001");
        order.put("tradeNo", tradeNo);
        order.put("alipaySerial", tradeNo);
        order.put("alipayDate", "2016-05-01 09:00:00");
        order.put("payment", "50");
        order.put("amount", "20.0");
        // A null time leaves the key out rather than storing null.
        if (time != null) order.put("time", time);
        return order;
    }
}
