/*
 * Checks ReachabilityUtils and ResourcesUtils under Robolectric. statusOn sets the shadow
 * ConnectivityManager's active network to a connected network of the given type, or to none for
 * null, and then reads the status. broadcast sends a connectivity-change intent and runs the main
 * looper so registered receivers have run before the next step. The resource test loads drawables
 * and streams by path, through the context or through a class loader passed in.
 */
package com.selmenix.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Reachability status and its change listener; drawables and streams by path under assets/ and res/. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int statusOn(Integer type) {
        // The arguments are the detailed state, network type, subtype 0, available and connected.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        return ReachabilityUtils.currentReachabilityStatus(context);
    }

    private void broadcast() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper; without idle() the listener would not have
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reachabilityFollowsTheActiveNetworkAndItsChanges() {
        assertEquals(ReachabilityUtils.ReachableViaWiFi, statusOn(ConnectivityManager.TYPE_WIFI));
        assertEquals(ReachabilityUtils.ReachableViaWWAN, statusOn(ConnectivityManager.TYPE_MOBILE));
        // Ethernet maps to ReachableViaLWAN.
        assertEquals(ReachabilityUtils.ReachableViaLWAN, statusOn(ConnectivityManager.TYPE_ETHERNET));
        assertEquals(ReachabilityUtils.NotReachable, statusOn(null));

        List<String> changes = new ArrayList<>();
        // The listener is set on the shared instance, and it only hears broadcasts while
        // setNetListener has it registered.
        ReachabilityUtils.getReachability().setReceiveListener((ctx, intent) -> changes.add(intent.getAction()));
        ReachabilityUtils.setNetListener(context, true);
        broadcast();
        broadcast();
        ReachabilityUtils.setNetListener(context, false);
        broadcast();
        // Two broadcasts arrive while registered and the third comes after unregistering, so the
        // count is 2, not 3.
        assertEquals(2, changes.size());
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, changes.get(0));
    }

    @Test
    public void resourcesLoadByPathThroughTheClassLoader() {
        BitmapDrawable asset = (BitmapDrawable) ResourcesUtils.getAssetsDrawable(context, "dot.png");
        // The asset dot.png decodes to a 2 by 3 bitmap.
        assertEquals(2, asset.getBitmap().getWidth());
        assertEquals(3, asset.getBitmap().getHeight());
        // A missing asset gives null rather than an exception.
        assertNull(ResourcesUtils.getAssetsInputStream(context, "none.png", ResourcesUtils.Resource_Type_Drawable));
        // The Misc type opens any path as a raw stream, here a file under drawable-hdpi.
        assertNotNull(ResourcesUtils.getAssetsInputStream(context, "drawable-hdpi/dot.png", ResourcesUtils.Resource_Type_Misc));

        ClassLoader other = ClassLoader.getSystemClassLoader();
        // The system class loader finds a different dot.png, one that is 4 pixels wide.
        BitmapDrawable res = (BitmapDrawable) ResourcesUtils.getResDrawable(context, other, "dot.png");
        assertEquals(4, res.getBitmap().getWidth());
        assertNotNull(ResourcesUtils.getResInputStream(context, other, "dot.png", ResourcesUtils.Resource_Type_Misc));
        // Without the other loader, the same res path is not found and the stream is null.
        assertNull(ResourcesUtils.getResInputStream(context, "dot.png", ResourcesUtils.Resource_Type_Misc));
    }
}
