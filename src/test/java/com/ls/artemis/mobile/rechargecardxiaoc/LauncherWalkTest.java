/*
 * Walks the launcher screens under Robolectric. The guide pager must hold three pages. A tap on
 * its enter view starts StartActivity, and a long press starts StartTestAcitivity. Either splash
 * must then start LoginByAlipayActivity and finish.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher walk: guide pages, enter (tap / long press) to the splash, splash to login. */
@RunWith(RobolectricTestRunner.class)
public class LauncherWalkTest {

    @Test
    public void guideTapOrLongPressThenSplashOpensLogin() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.main_i_guide)).getAdapter().getCount());
        guide.findViewById(R.id.main_i_guide_enter).performClick();
        assertSplashOpensLogin(guide, StartActivity.class);

        // A fresh guide is needed because the first one finished when it started the splash.
        guide = Robolectric.setupActivity(GuideActivity.class);
        guide.findViewById(R.id.main_i_guide_enter).performLongClick();
        assertSplashOpensLogin(guide, StartTestAcitivity.class);
    }

    private static void assertSplashOpensLogin(Activity guide, Class<?> splash) {
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(splash.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The splash is built from the very intent the guide sent, so whatever the guide put on
        // that intent reaches the splash.
        Activity start = (Activity) Robolectric.buildActivity(splash.asSubclass(Activity.class), next).setup().get();
        // Advancing the main looper clock by 2000 ms runs the splash's delayed start; a longer
        // delay would leave nothing started and fail the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(LoginByAlipayActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
