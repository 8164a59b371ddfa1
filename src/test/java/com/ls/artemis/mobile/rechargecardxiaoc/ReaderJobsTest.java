package com.ls.artemis.mobile.rechargecardxiaoc;

import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.text;
import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.TextView;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The card reader jobs, each from its screen, with the reader stand-in and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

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
        assertEquals(rig.reader.id, rig.server.card.reader);

        info.findViewById(R.id.main_6_confirm_tv).performClick();
        Intent result = shadowOf(info).getResultIntent();
        assertEquals(11, shadowOf(info).getResultCode());
        assertEquals("3301000001", result.getStringExtra("READ_CARD_NUM_CARD_NUM"));
    }
}
