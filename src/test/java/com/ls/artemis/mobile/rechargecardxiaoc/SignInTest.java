/*
 * Covers sign-in and session handling against a BackendServer on port 18443, with an AuthTask
 * whose answer the tests switch. Each test resets BaseAction.token and NetworkAddress, then drives
 * LoginByAlipayActivity, MainViewActivity or SettingViewActivity. The logins connection checks
 * from outside whether a token is still live on the server. await polls while the actions' own
 * threads finish, and next waits for the next started activity and takes it. stop() restores the
 * AuthTask answer and the open id property for the following test.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.AuthTask;
import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LoginAction;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.pegasus.optimus.api.bluetooth.BluetoothICCardDevice;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

/** Sign-in, stored session, expiry and logout, each from its screen, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer server;
    /**
     * A direct client to the login service, used to make tokens and check them apart from the app.
     */
    private NetworkConnection logins;

    @Before
    public void start() throws Exception {
        server = new BackendServer().start(18443);
        NetworkAddress.CONTEXT = RuntimeEnvironment.getApplication();
        new NetworkAddress(0);
        // Cleared so a token from an earlier test cannot decide the session checks.
        BaseAction.token = null;
        logins = new NetworkConnection(NetworkAddress.SERV_LOGINS, NetworkAddress.SERV_IP_HOST, NetworkAddress.SERV_PORT);
    }

    @After
    public void stop() {
        server.stop();
        AuthTask.answerCancelled(false);
        System.clearProperty("stub.alipay.openId");
    }

    /** Idles the main looper while the actions' own threads work, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Real time bounds the wait at 20 s; idle() runs only tasks already due, without moving
        // the looper clock.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static SharedPreferences info() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    private static Intent next(Activity activity) throws InterruptedException {
        // Peeks first so nothing is consumed until an activity has appeared, then takes it off the
        // queue.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the login screen, lets its stored-session check end, and taps the login button. */
    private static LoginByAlipayActivity tapLogin() throws InterruptedException {
        LoginByAlipayActivity login = Robolectric.setupActivity(LoginByAlipayActivity.class);
        // Right after setup the latest dialog is the stored-session check; the button is tapped
        // only after it closes, and no started activity shows the check did not let the screen
        // through.
        Dialog check = ShadowDialog.getLatestDialog();
        await(() -> !check.isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        login.findViewById(R.id.main_3_login_alipay_btn).performClick();
        return login;
    }

    @Test
    public void signInReachesHomeWithTokenStored() throws Exception {
        LoginByAlipayActivity login = tapLogin();
        assertEquals(MainViewActivity.class.getName(), next(login).getComponent().getClassName());
        String token = info().getString("token", null);
        assertNotNull(token);
        assertTrue(logins.isLogin(token));
        assertTrue(login.isFinishing());
        // The open id is read from the private loginAction field and must match the one AuthTask
        // answers with by default.
        assertEquals("20880000000000000001", ((LoginAction) ReflectionHelpers.getField(login, "loginAction")).getOpenId());
    }

    @Test
    public void cancelledSignInStays() throws Exception {
        // An unknown stored token fails the session check, so the screen stays for the tap, which
        // AuthTask then answers as cancelled.
        info().edit().putString("token", "unknown").commit();
        AuthTask.answerCancelled(true);
        LoginByAlipayActivity login = tapLogin();
        await(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void refusedLoginStays() throws Exception {
        System.setProperty("stub.alipay.openId", "");  // the server signs in no one without an open id
        LoginByAlipayActivity login = tapLogin();
        await(() -> "登录失败，服务器访问失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(info().getString("token", null));
    }

    @Test
    public void storedLiveTokenSkipsLogin() throws Exception {
        // A token fresh from the server is live, so setup alone leads to home without any tap.
        info().edit().putString("token", logins.login("code", "tester")).commit();
        LoginByAlipayActivity login = Robolectric.setupActivity(LoginByAlipayActivity.class);
        assertEquals(MainViewActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void expiredSessionLeadsBackToLogin() throws Exception {
        BaseAction.token = logins.login("code", "tester");
        // Logging the token out on the server leaves BaseAction holding a dead token, which home
        // must detect.
        logins.logout(BaseAction.token);
        MainViewActivity home = Robolectric.setupActivity(MainViewActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录！", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginByAlipayActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void logoutEndsSession() throws Exception {
        String token = logins.login("code", "tester");
        BaseAction.token = token;
        info().edit().putString("token", token).commit();
        // BluetoothICCardDevice is built only after LE support is declared, so logout has a device
        // to tear down.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BaseAction.cardDevice = new BluetoothICCardDevice(RuntimeEnvironment.getApplication());
        SettingViewActivity settings = Robolectric.setupActivity(SettingViewActivity.class);
        settings.findViewById(R.id.main_2_settings_logout_include).performClick();
        assertEquals(LoginByAlipayActivity.class.getName(), next(settings).getComponent().getClassName());
        // Checked on both sides: the app forgets the token and the device, and the server no
        // longer accepts the token.
        assertNull(info().getString("token", null));
        assertNull(BaseAction.token);
        assertNull(BaseAction.cardDevice);
        assertFalse(logins.isLogin(token));
    }
}
