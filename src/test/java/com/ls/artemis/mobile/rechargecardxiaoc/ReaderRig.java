/*
 * Prepares each reader test. It turns on Bluetooth LE support and the default adapter in
 * Robolectric, and resets the static state the app keeps in NetworkAddress, ICCardDeviceAPI,
 * ICCardServiceClient and BaseAction. It then starts BackendServer on port 18443 and attaches a
 * BleReader built from data to the application. connect() drives the app's own device list to a
 * live link, and the static helpers poll the looper and read view text for the tests. Each test
 * must call stop() afterwards.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.artemis.mobile.institution.service.ICCardServiceClient;
import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LogoutAction;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.pegasus.optimus.api.ICCardDeviceAPI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;
import stub.reader.BleReader;

/** The card jobs' set-up: the replacement server on 18443, the reader stand-in attached, the app's statics fresh. */
final class ReaderRig {

    static final String INSTITUTION = "towngas-hz";
    final Application app = RuntimeEnvironment.getApplication();
    final BackendServer server;
    final BleReader reader;

    /**
     * Statics outlive a single test, so everything an earlier test set is cleared before the
     * server and reader start; LE support and the adapter are turned on before the reader
     * attaches.
     */
    ReaderRig() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        NetworkAddress.CONTEXT = app;
        new NetworkAddress(0);
        ICCardDeviceAPI.release();
        // Clears the private static bleDevice by reflection, so ICCardServiceClient does not keep
        // a device from an earlier test.
        Field device = ICCardServiceClient.class.getDeclaredField("bleDevice");
        device.setAccessible(true);
        device.set(null, null);
        new LogoutAction(app).clearUserInfo();
        BaseAction.cardDevice = null;
        BaseAction.institutionCode = INSTITUTION;
        server = new BackendServer().start(18443);
        reader = BleReader.fromData().attach(app);
    }

    void stop() {
        reader.detach();
        server.stop();
    }

    /** Connects the reader as the app does: the list screen scans, a tap connects and reads the id. */
    ActivityController<BluetoothListActivity> connect() {
        ActivityController<BluetoothListActivity> list = Robolectric.buildActivity(BluetoothListActivity.class).setup();
        ListView devices = list.get().findViewById(R.id.main_e_bluetooth_lv);
        // Waits for the scan to list at least one device; the tap then picks the first row.
        until(() -> devices.getCount() > 0);
        devices.performItemClick(null, 0, 0);
        until(() -> list.get().isFinishing());
        // Pausing and stopping the finished list runs its teardown callbacks before the test goes
        // on; the controller is returned for result checks.
        list.pause().stop();
        return list;
    }

    /** Runs the main looper as time passes until the condition holds (at most 20 s). */
    static void until(BooleanSupplier condition) {
        // Each round sleeps 50 ms of real time for other threads and advances the looper clock 100
        // ms. At most 400 rounds run: about 20 s real and 40 s of looper time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text of the view of this id in the latest dialog showing it, or null. */
    static String dialogText(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs newest first and skips hidden ones, so text from a closed dialog
        // is never returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) return view.getText().toString();
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
