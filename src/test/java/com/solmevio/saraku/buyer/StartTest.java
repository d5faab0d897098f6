/*
 * Checks that the app's launcher intent opens the splash screen, that the splash then starts the
 * intro, and that four taps on the intro's action button page through its pager and then start the
 * dashboard. Each screen is built from the intent the screen before it started, so the steps must
 * run in this order.
 */
package com.solmevio.saraku.buyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.solmevio.saraku.buyer.activities.DashboardActivity;
import com.solmevio.saraku.buyer.activities.IntroScreen;
import com.solmevio.saraku.buyer.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughTheIntroToTheDashboard() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper's clock by two seconds, so anything the splash posted with a
        // delay up to that long runs; a plain idle() would run only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());

        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class, next).setup().get();
        ViewPager2 pager = intro.findViewById(R.id.onboardingViewPager);
        // Pages 0 to 3: each pass checks that the pager is on the expected page, taps the action
        // button and idles so the tap takes effect. After the fourth tap the intro starts the next
        // activity instead of turning the page.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            intro.findViewById(R.id.buttonOnBoardingAction).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DashboardActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
