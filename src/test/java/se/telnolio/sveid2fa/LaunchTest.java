/*
 * Checks the launcher start. The splash screen must hand on to the information screen, and a
 * recreated splash, as after a rotation, must still start that screen only once. Each started
 * intent is read from the application shadow, and the test builds the next activity from it by
 * hand.
 */
package se.telnolio.sveid2fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.telnolio.sveid2fa.ui.activity.InformationActivity;
import se.telnolio.sveid2fa.ui.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenInformation() throws Exception {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in the array.
        Screens.runUntil("the splash to hand on", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(InformationActivity.class.getName(), next[0].getComponent().getClassName());

        // Robolectric doesn't start the next activity on its own, so the test builds it from the
        // handed-on intent.
        InformationActivity information = Robolectric.buildActivity(InformationActivity.class, next[0]).setup().get();
        Screens.settle();
        // This test sets up no NFC, and the information screen then shows the disabled
        // instruction.
        assertEquals(true, Screens.shows(information.getWindow().getDecorView(), Screens.string(R.string.nfc_disabled_instruction)));
    }

    @Test
    public void rotatingDuringTheSplashHandsOnOnce() throws Exception {
        // recreate destroys the splash and builds it again, as a rotation does, while the hand-on
        // is still pending.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().recreate();
        Intent[] next = new Intent[1];
        Screens.runUntil("the splash to hand on", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(InformationActivity.class.getName(), next[0].getComponent().getClassName());
        Screens.settle();
        // After everything has settled, no second start is queued, so the hand-on happened only
        // once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
