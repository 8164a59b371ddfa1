/*
 * Runs the same card calls on both reader kinds, the audio-jack AudioICCardDevice and the
 * Bluetooth LE BluetoothICCardDevice, and checks results against the card data each reader object
 * holds. Setup enables the LE feature and the adapter, attaches both readers, creates both devices
 * and blocks until the LE link reports connectedComplete. withCard inserts a blank card of one
 * type into both readers and returns both devices as one interface type, so a loop applies
 * identical calls to each. Other tests cover SLE4442 password tries, a link lost mid-call, the
 * notify broadcast and CPU card commands.
 */
package com.ls.pegasus.optimus.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ls.artemis.mobile.iccard.utils.DigitalUtils;
import com.ls.pegasus.optimus.api.audio.AudioICCardDevice;
import com.ls.pegasus.optimus.api.bluetooth.BleDeviceListerner;
import com.ls.pegasus.optimus.api.bluetooth.BleUtils;
import com.ls.pegasus.optimus.api.bluetooth.BluetoothICCardDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stub.reader.AudioReader;
import stub.reader.BleReader;
import stub.reader.Card;
import stub.reader.CardLayout;

/** The card calls of both readers (audio jack and Bluetooth LE) on the stand-ins' cards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioReader.Track.class)
public class CardCallsTest {

    /**
     * The address passed to the card calls; assertions read the card at 0x40, the value of its
     * first byte.
     */
    private static final byte[] AT = {0x40, 0};
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioReader audio;
    private BleReader ble;
    private AudioICCardDevice audioDevice;
    private BluetoothICCardDevice bleDevice;

    @Before
    public void start() throws Exception {
        // The LE feature and an enabled adapter are set before the LE device is created and
        // connected later in this setup.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ICCardDeviceAPI.release();
        audio = AudioReader.fromData().attach(app);
        ble = BleReader.fromData().attach(app);
        audioDevice = ICCardDeviceAPI.createAudioDevice(app, null);
        bleDevice = ICCardDeviceAPI.createBleDevice(app);
        // The latch lets setup wait, at most 10 seconds, for connectedComplete, which may arrive
        // on another thread; setup fails if it does not.
        CountDownLatch linked = new CountDownLatch(1);
        bleDevice.setDeviceListerner(new BleDeviceListerner() {
            public void connectedComplete() {
                linked.countDown();
            }

            public void gattConnectBreak(int error) {
            }

            public void deviceGetted(BluetoothDevice device) {
            }
        });
        bleDevice.connectBleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ble.address));
        assertTrue(linked.await(10, TimeUnit.SECONDS));
    }

    @After
    public void stop() {
        audioDevice.releaseAudio();
        audio.detach();
        ble.detach();
    }

    /** Both readers' devices, each reader holding a blank card of the type. */
    private <T> List<T> withCard(byte type) {
        audio.insert(new Card(type));
        ble.insert(new Card(type));
        return Arrays.asList((T) audioDevice, (T) bleDevice);
    }

    /**
     * Read answers are longer than the data, so tests compare only the last n bytes; for n 3 and a
     * 10-byte answer, indexes 7 to 9 are kept.
     */
    private static byte[] tail(byte[] answer, int n) {
        return Arrays.copyOfRange(answer, answer.length - n, answer.length);
    }

    @Test
    public void sle4442ReadAndWriteWithItsPassword() throws Exception {
        for (ICLogicCardDevice device : this.<ICLogicCardDevice>withCard(ICCardType.LOGIC_SLE4442)) {
            device.writeLogicCard(ICCardType.LOGIC_SLE4442, CardLayout.ZONE, AT, CardLayout.PSC, 3, new byte[] {1, 2, 3});
            assertArrayEquals(new byte[] {1, 2, 3}, tail(device.readLogicCard(ICCardType.LOGIC_SLE4442, CardLayout.ZONE, AT, CardLayout.PSC, 3), 3));
        }
        // Only the LE card is checked directly; the audio card was confirmed by the read-back in
        // the loop.
        assertArrayEquals(new byte[] {1, 2, 3}, ble.card().read(0x40, 3));
        // No log line from these calls may contain the PSC in hex.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(DigitalUtils.byte2hex(CardLayout.PSC)));
        }
    }

    @Test
    public void aWrongSle4442PasswordCostsATryAndAChangedOneOpensTheCard() throws Exception {
        audio.insert(new Card(ICCardType.LOGIC_SLE4442));
        byte[] changed = {1, 2, 3};
        try {
            // Writing with a password the card does not hold fails with 10006 and uses one try,
            // leaving 2.
            audioDevice.writeLogicCard(ICCardType.LOGIC_SLE4442, CardLayout.ZONE, AT, changed, 1, new byte[] {9});
            fail();
        } catch (ICCardException e) {
            assertEquals("10006", e.getErrorCode());
        }
        assertEquals(2, audioDevice.getSLE4442PasswordCount());
        // Changing the password from PSC to changed lets the same write succeed, and the success
        // restores the try count to 3.
        audioDevice.changeSLE4442Password(CardLayout.PSC, changed);
        audioDevice.writeLogicCard(ICCardType.LOGIC_SLE4442, CardLayout.ZONE, AT, changed, 1, new byte[] {9});
        assertEquals(9, audio.card().read(0x40, 1)[0]);
        assertEquals(3, audioDevice.getSLE4442PasswordCount());
    }

    @Test
    public void dataCardReadAndWrite() throws Exception {
        for (ICDataCardDevice device : this.<ICDataCardDevice>withCard(ICCardType.DATA_AT24C01)) {
            device.writeDataCard(ICCardType.DATA_AT24C01, AT, 2, new byte[] {7, 8});
            assertArrayEquals(new byte[] {7, 8}, tail(device.readDataCard(ICCardType.DATA_AT24C01, AT, 2), 2));
        }
        assertArrayEquals(new byte[] {7, 8}, audio.card().read(0x40, 2));
    }

    @Test
    public void aLinkLostWhileACallWaitsEndsTheCallAsFailed() throws Exception {
        FutureTask<String> call = new FutureTask<>(bleDevice::getDeviceID);
        Thread caller = new Thread(call);
        caller.setDaemon(true);
        caller.start();
        // Polls for up to 5 seconds in 10 ms steps until sendLengthDone is set, so the link is
        // dropped while the call waits rather than before it starts.
        for (int i = 0; i < 500 && !bleDevice.bleUtils.sendLengthDone; i++) Thread.sleep(10);
        ble.dropLink();
        try {
            call.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertEquals("10099", ((ICCardException) e.getCause()).getErrorCode());
        }
    }

    @Test
    public void aReaderNotificationIsBroadcastToThisAppAlone() throws Exception {
        // Writing to mCharIdentify makes the reader notify; the broadcast list is copied each pass
        // since callbacks may add to it meanwhile.
        bleDevice.bleUtils.writeCharacteristic(bleDevice.bleUtils.mCharIdentify, (byte) 0);
        Intent notified = null;
        for (int i = 0; i < 500 && notified == null; i++) {
            Thread.sleep(10);
            for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (BleUtils.ACTION_DATA_NOTIFY.equals(sent.getAction())) notified = sent;
            }
        }
        // The notify intent must be limited to this app's package.
        assertEquals(app.getPackageName(), notified.getPackage());
    }

    @Test
    public void cpuCardCommands() throws Exception {
        for (ICCPUCardDevice device : this.<ICCPUCardDevice>withCard(ICCardType.CPU_TYPE)) {
            // An UPDATE BINARY (0xD6) of bytes 5, 6 must answer 90 00, and a READ BINARY (0xB0) of
            // two bytes must return them followed by 90 00.
            assertArrayEquals(new byte[] {(byte) 0x90, 0}, device.operateCPUCard(ICCardType.CPU_TYPE, new byte[] {0, (byte) 0xD6, 0, 0x40, 2, 5, 6}));
            assertArrayEquals(new byte[] {5, 6, (byte) 0x90, 0}, device.operateCPUCard(ICCardType.CPU_TYPE, new byte[] {0, (byte) 0xB0, 0, 0x40, 2}));
        }
    }
}
