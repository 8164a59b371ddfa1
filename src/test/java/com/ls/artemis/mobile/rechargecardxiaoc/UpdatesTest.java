package com.ls.artemis.mobile.rechargecardxiaoc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** App and reader updates, each from its screen, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = new BackendServer().start(18443);
        NetworkAddress.CONTEXT = RuntimeEnvironment.getApplication();
        new NetworkAddress(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Idles the main looper while the actions' own threads work, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The latest dialog asking the user, once the progress dialog has gone. */
    private static AlertDialog question() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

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
        server.downloads.latest("1", "1.0");
        awaitToast(tap(R.id.main_2_settings_version_include).getString(R.string.toast_1_lastest_version));
    }

    @Test
    public void serverFailureSaysSo() throws Exception {
        server.stop();
        awaitToast(tap(R.id.main_2_settings_version_include).getString(R.string.toast_1_request_failed));
    }

    @Test
    public void newerAppIsDownloadedAndHandedToInstaller() throws Exception {
        SettingViewActivity settings = tap(R.id.main_2_settings_version_include);
        question().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "RechargeCardXiaoC/RechargeCardXiaoC.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(server.downloads.file("androidDownload", null), Files.readAllBytes(apk.toPath()));
        Notification done = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
    }
}
