/*
 * Tests AudioICCardDevice's plug detection, card reset, raw read and write frames and error codes
 * over the audio jack, with AudioReader's Track shadow playing the reader's side. Every test
 * begins and ends with ICCardDeviceAPI.release so no device or callback carries over, and the
 * reader is detached afterwards. Plug events reach a callback only once the main looper is idled;
 * a call expected to fail waits on a daemon thread with a timeout. The last test goes through
 * ICCardServiceClient and a BackendServer to read and recharge a card end to end.
 */
package com.ls.pegasus.optimus.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ls.artemis.mobile.iccard.object.ICCardInfo;
import com.ls.artemis.mobile.institution.service.ICCardServiceClient;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.pegasus.optimus.api.audio.AudioICCardDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

import stub.backend.BackendServer;
import stub.reader.AudioReader;
import stub.reader.CardLayout;

/** The audio-jack reader's jobs through AudioICCardDevice, with the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioReader.Track.class)
public class AudioReaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioReader reader;
    private AudioICCardDevice device;

    @Before
    public void start() throws Exception {
        // Released first too, so a device left by an earlier test class cannot take the plug
        // events.
        ICCardDeviceAPI.release();
        reader = AudioReader.fromData();
    }

    @After
    public void stop() {
        ICCardDeviceAPI.release();
        reader.detach();
    }

    @Test
    public void plugInAndOutReachTheCallback() throws Exception {
        List<Integer> states = new ArrayList<>();
        device = ICCardDeviceAPI.createAudioDevice(app, (d, state) -> states.add(state));
        assertTrue(device.isUserPermission());
        reader.attach(app);
        // Idling the main looper delivers the plug event; without it states would still be empty
        // when checked.
        shadowOf(Looper.getMainLooper()).idle();
        reader.detach();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(ICCardState.STATE_DEVICE_IN, ICCardState.STATE_DEVICE_OUT), states);
    }

    @Test
    public void afterReleaseAPlugInReachesOnlyTheNewCallback() throws Exception {
        List<Integer> released = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        ICCardDeviceAPI.createAudioDevice(app, (d, state) -> released.add(state));
        ICCardDeviceAPI.release();
        ICCardDeviceAPI.createAudioDevice(app, (d, state) -> states.add(state));
        reader.attach(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The released device's callback must receive nothing, while the new one sees only the
        // plug-in.
        assertEquals(Arrays.asList(), released);
        assertEquals(Arrays.asList(ICCardState.STATE_DEVICE_IN), states);
    }

    @Test
    public void resetReadWriteAndTheDeviceCallsGoOverAudio() throws Exception {
        reader.attach(app);
        // The reader is attached before the device is created, so no state callback is needed.
        device = ICCardDeviceAPI.createAudioDevice(app, null);
        assertEquals(reader.version, device.getDeviceVersion());
        assertEquals(ICCardState.STATE_IC_IN, device.getDeviceState());
        assertEquals(ICCardType.LOGIC_SLE4442, device.resetIC(ICCardType.LOGIC_TYPE).getCardType());
        byte[] read = device.operate(new byte[] {ICCardType.LOGIC_SLE4442, 1, 9, 0, 3, 0, 0x20, 0, 0, 0, 0, 10, 0});
        // The answer must carry the card number as ten ASCII bytes starting at offset 13.
        assertEquals("3301000001", new String(read, 13, 10, "US-ASCII"));
        byte[] psc = CardLayout.PSC;
        // The write frame includes the card's PSC bytes and the data 7, 9; reading the reader's
        // card at 0x40 confirms both bytes landed.
        device.operate(new byte[] {ICCardType.LOGIC_SLE4442, 1, 11, 0, 4, 0, 0x40, 0, psc[0], psc[1], psc[2], 2, 0, 7, 9});
        assertArrayEquals(new byte[] {7, 9}, reader.card().read(0x40, 2));
        device.releaseIC(ICCardType.LOGIC_SLE4442);
        // With the card removed, a new reset must fail with error code 10001.
        reader.remove();
        try {
            device.resetIC(ICCardType.LOGIC_TYPE);
            fail();
        } catch (ICCardException e) {
            assertEquals("10001", e.getErrorCode());
        }
    }

    @Test
    public void withTheReaderPulledOutACallEndsAsUnreadable() throws Exception {
        reader.attach(app);
        reader.detach();
        device = ICCardDeviceAPI.createAudioDevice(app, null);
        // The call runs on a daemon thread so a hang cannot keep the JVM alive; with the reader
        // detached it must fail with 10099 within 60 seconds.
        FutureTask<String> call = new FutureTask<>(device::getDeviceVersion);
        Thread caller = new Thread(call);
        caller.setDaemon(true);
        caller.start();
        try {
            call.get(60, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertEquals("10099", ((ICCardException) e.getCause()).getErrorCode());
        }
    }

    @Test
    public void readsAndRechargesTheCardOverAudioWithTheServer() throws Exception {
        reader.attach(app);
        // NetworkAddress gets the application context and is built with 0 before the service
        // client is used.
        NetworkAddress.CONTEXT = app;
        new NetworkAddress(0);
        // The client's static device field is cleared by reflection so getDevice does not reuse a
        // device from an earlier test.
        Field client = ICCardServiceClient.class.getDeclaredField("device");
        client.setAccessible(true);
        client.set(null, null);
        device = (AudioICCardDevice) ICCardServiceClient.getDevice(app, 1);
        BackendServer server = new BackendServer().start(18443);
        try {
            ICCardInfo card = ICCardServiceClient.readCardValue(app, "towngas-hz", 1);
            assertEquals("3301000001", card.getCardNo());
            assertEquals("52.5", card.getCardValue());
            // Recharging with one order must raise the card's gas value from 52.5 to 82.5, an
            // increase of 30.
            ICCardServiceClient.rechargeICCardValue(app, "towngas-hz", new String[] {"TG2016042500003"}, card.getAction(), 1);
            assertEquals("82.5", CardLayout.gasValue(reader.card().read(CardLayout.GAS, CardLayout.GAS_LENGTH)));
        } finally {
            server.stop();
        }
    }
}
