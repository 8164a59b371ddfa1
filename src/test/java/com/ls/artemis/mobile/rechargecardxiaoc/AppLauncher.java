/*
 * Starts the stub backend and the stub BLE reader, launches the app's launcher activity under
 * Robolectric, then prints its class name and every visible non-empty text, so a run shows what
 * the first screen displays. The finally block detaches the reader and stops the server even when
 * launching throws, freeing the port for the next run.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;
import stub.reader.BleReader;

/**
 * The start of the program on this host: the replacement backend of stubs/ on the port the app's
 * strings name, the BLE card reader stand-in of stubs/ in range, then the app under Robolectric
 * from the manifest's MAIN/LAUNCHER activity, and what its first screen shows. Its name matches no test pattern, so only this runs it:
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Started before the app, so any request the first screen makes already finds the server.
        BackendServer backend = new BackendServer().start(18443);
        Context app = RuntimeEnvironment.getApplication();
        // The host has Bluetooth LE, switched on, and the card reader stand-in of stubs/ is in range.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleReader reader = BleReader.fromData().attach(app);
        try {
            // Resolves the manifest's launcher activity instead of naming a class, so the run
            // follows whatever the manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the decor view holds
            // the laid-out first screen.
            Activity screen = Robolectric.buildActivity(first, launch).setup().get();
            System.out.println("First screen: " + first.getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            reader.detach();
            backend.stop();
        }
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, since isShown is false when the view or any
        // ancestor is not visible.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
