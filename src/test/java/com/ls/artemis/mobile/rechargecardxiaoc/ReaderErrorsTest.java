/*
 * Drives the card screens into their error results, with a fresh ReaderRig per test. The cases are
 * a read with no card, a read of a card type the app rejects, a write to a card whose number
 * differs from the one read, and a read with Bluetooth disabled. Each case polls with until for
 * the expected string in the result dialog rather than waiting a fixed time, since the card work
 * finishes asynchronously.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.dialogText;
import static com.ls.artemis.mobile.rechargecardxiaoc.ReaderRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.ls.artemis.mobile.iccard.object.ICCardInfo;
import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.reader.Card;
import stub.reader.CardLayout;

/** The error paths of the card jobs: no card, a card of another type, another card at write time, Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class ReaderErrorsTest {

    /**
     * Built before every test and stopped after it, so the server port and the attached reader
     * never carry over between tests.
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
    public void noCardAndACardOfAnotherTypeShowTheirErrors() {
        rig.connect();
        // Removing the card after connecting keeps the link up, so this read fails on the missing
        // card and not on the connection.
        rig.reader.remove();
        CustomerInfoViewActivity info = Robolectric.setupActivity(CustomerInfoViewActivity.class);
        info.findViewById(R.id.list_6_user_service_info_cardnum_read_tv).performClick();
        String noCard = info.getString(R.string.dialog_4_result_tip_error_nocard);
        until(() -> noCard.equals(dialogText(R.id.dialog_4_result_tv)));

        // The same screen is reused; the second click starts a new read against the newly inserted
        // card.
        rig.reader.insert(new Card((byte) 0xC1));
        info.findViewById(R.id.list_6_user_service_info_cardnum_read_tv).performClick();
        String wrongType = info.getString(R.string.dialog_4_result_tip_error_wrong_cardtype);
        until(() -> wrongType.equals(dialogText(R.id.dialog_4_result_tv)));
    }

    @Test
    public void anotherCardAtWriteTimeIsNotWritten() {
        rig.connect();
        // The app remembers card 3301000001 while the reader holds 3301000002 with 10.0 of gas, so
        // the write must stop on the number mismatch.
        BaseAction.cardInfo = new ICCardInfo();
        BaseAction.cardInfo.setCardNo("3301000001");
        rig.reader.insert(Card.gasCard("3301000002", "10.0"));
        Intent order = new Intent(rig.app, WriteCardViewActivity.class).putExtra(Constant.INTENT_EXTRA_NAME_MONEY, "75")
                .putExtra(Constant.INTENT_EXTRA_NAME_GAS, "30.0").putExtra(Constant.INTENT_EXTRA_NAME_ORDER, "TG2016042500003");
        Activity write = Robolectric.buildActivity(WriteCardViewActivity.class, order).setup().get();
        write.findViewById(R.id.main_b_recharge_card_gas_confirm_btn).performClick();
        // The confirm button opens a tip dialog, and the write is confirmed through that latest
        // dialog's own confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_2_tip_confirm_btn_confirm).performClick();
        String wrongCard = write.getString(R.string.dialog_4_result_tip_error_wrong_card_num);
        until(() -> wrongCard.equals(dialogText(R.id.dialog_4_result_tv)));
        // The gas field still decoding to 10.0 shows nothing was written; the order's 30.0 would
        // have raised it to 40.0.
        assertEquals("10.0", CardLayout.gasValue(rig.reader.card().read(CardLayout.GAS, CardLayout.GAS_LENGTH)));
    }

    @Test
    public void withBluetoothOffAReadAsksToTurnItOn() {
        // The adapter is disabled before the activity exists and rig.connect() is never called, so
        // the read meets a disabled adapter; the test only checks that a dialog holding
        // dialog_5_i_know is showing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        CustomerInfoViewActivity info = Robolectric.setupActivity(CustomerInfoViewActivity.class);
        info.findViewById(R.id.list_6_user_service_info_cardnum_read_tv).performClick();
        assertNotNull(dialogText(R.id.dialog_5_i_know));
    }
}
