/*
 * Drives the settings screen's app and reader version checks, and the reader firmware update
 * screen, under Robolectric against a fresh ReaderRig per test. Each test taps a settings row or
 * builds the update activity, then polls with await, which runs main-looper tasks one at a time so
 * background work and the UI callbacks it posts can both progress. Results are read from the
 * latest toast, the latest dialog's title, the next started intent, a notification, and the served
 * bytes compared with what reached disk or the reader. The rig is stopped after every test.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** App and reader updates, each from its screen, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    /**
     * Built anew before every test; its server is cached below so tests can set downloads or stop
     * it.
     */
    private ReaderRig rig;
    private BackendServer server;

    @Before
    public void start() throws Exception {
        rig = new ReaderRig();
        server = rig.server;
    }

    @After
    public void stop() {
        // Runs after every test, even a failed one, so each test begins with a new rig.
        rig.stop();
    }

    /** Runs the main looper's tasks one by one while the actions' own threads work, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Tasks posted to the main looper are run from this thread by runOneTask, so UI callbacks
        // from background work execute inside the wait loop.
        ShadowLooper main = shadowOf(getMainLooper());
        // The deadline is 20 seconds of wall time; done is checked before each step, so a
        // condition already true returns without running any task.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            // Fails the test with "timed out" once the deadline passes instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With no task queued it sleeps 10 ms to give background threads time to post work;
            // otherwise one task runs per pass so done is rechecked between tasks.
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
    }

    /** The latest alert dialog, once it has this title. */
    private static AlertDialog dialog(String title) throws InterruptedException {
        // Matching the title keeps an older dialog, still held as the latest, from passing for the
        // awaited one; String.valueOf turns a null title into "null" rather than throwing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity then
     * takes it off the queue.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Each call builds a new settings activity through its whole lifecycle and clicks the row; the
     * activity is returned for its strings and started intents.
     */
    private static SettingViewActivity tap(int row) {
        SettingViewActivity settings = Robolectric.setupActivity(SettingViewActivity.class);
        settings.findViewById(row).performClick();
        return settings;
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void latestAppVersionSaysSo() throws Exception {
        // With 1.0 reported as the latest version for "1", the check is expected to end in the
        // up-to-date toast.
        server.downloads.latest("1", "1.0");
        awaitToast(tap(R.id.main_2_settings_version_include).getString(R.string.toast_1_lastest_version));
    }

    @Test
    public void serverFailureSaysSo() throws Exception {
        // With the backend stopped the request cannot succeed, so the failure toast is expected.
        server.stop();
        awaitToast(tap(R.id.main_2_settings_version_include).getString(R.string.toast_1_request_failed));
    }

    @Test
    public void newerAppIsDownloadedAndHandedToInstaller() throws Exception {
        // No latest version is set here, and the test expects the update-offer dialog; its
        // positive button starts the download.
        SettingViewActivity settings = tap(R.id.main_2_settings_version_include);
        dialog("是否更新新版本?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = next(settings);
        // The APK is expected under external storage and handed over as an ACTION_VIEW intent with
        // the package-archive MIME type; its bytes must equal what the backend serves for
        // androidDownload.
        File apk = new File(Environment.getExternalStorageDirectory(), "RechargeCardXiaoC/RechargeCardXiaoC.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(server.downloads.file("androidDownload", null), Files.readAllBytes(apk.toPath()));
        // Notification id 0 must hold the expected download-finished text.
        Notification done = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void readerVersionCheckFromSettings() throws Exception {
        // The reader must be connected before the device version row can use its version.
        rig.connect();
        // The latest "2" version equals the reader's own first, giving the up-to-date toast;
        // raising it to 9.0 then makes a new settings screen offer the device update.
        server.downloads.latest("2", rig.reader.version);
        awaitToast(tap(R.id.main_2_settings_device_version_include).getString(R.string.toast_1_lastest_version));
        server.downloads.latest("2", "9.0");
        SettingViewActivity settings = tap(R.id.main_2_settings_device_version_include);
        dialog("是否更新设备新版本?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the device update must start DeviceUpdateActivity.
        assertEquals(DeviceUpdateActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    @Test
    public void firmwareUpdateWritesTheOtherImageWhole() throws Exception {
        rig.connect();
        // The start-update extra is passed so the update begins on setup; the test then only waits
        // for the success dialog.
        DeviceUpdateActivity update = Robolectric.buildActivity(DeviceUpdateActivity.class,
                new Intent().putExtra("INTENT_EXTRA_START_UPDATE_DEVICE", "INTENT_EXTRA_START_UPDATE_DEVICE")).setup().get();
        dialog("更新成功！");
        // Progress must reach 100 and the tip must show the finish string.
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.main_k_device_progressbar)).getProgress());
        assertEquals(update.getString(R.string.main_k_device_progress_finish_2), ReaderRig.text(update, R.id.main_k_device_progress_tip_tv));
        // The reader's firmware must equal, byte for byte, the machineDownload file served for
        // "b".
        assertArrayEquals(server.downloads.file("machineDownload", "b"), rig.reader.firmware());
    }

    @Test
    public void aFailedFirmwareDownloadStartsAgainOnTheNextVersionNotice() throws Exception {
        rig.connect();
        // Stopping the server first makes the firmware download fail, which must show the
        // mkdir-failed toast.
        server.stop();
        ActivityController<DeviceUpdateActivity> update = Robolectric.buildActivity(DeviceUpdateActivity.class,
                new Intent().putExtra("INTENT_EXTRA_START_UPDATE_DEVICE", "INTENT_EXTRA_START_UPDATE_DEVICE")).setup();
        awaitToast(update.get().getString(R.string.toast_1_mkdir_failed));
        // A fresh backend on 18443 serves the retry and is stopped in finally even if the dialog
        // never appears.
        BackendServer again = new BackendServer().start(18443);
        try {
            update.pause().resume(); // the reader tells its version again
            dialog("更新成功！");
        } finally {
            again.stop();
        }
    }
}
