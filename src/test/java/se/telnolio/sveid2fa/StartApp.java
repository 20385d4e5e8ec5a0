/*
 * Runs the app once in Robolectric and prints what a user would see, for trying it from the
 * command line. It starts the splash with either a launcher intent or the link given in the link
 * property, with NFC on unless the nfc property is off. It steps the main looper until the splash
 * starts another screen, then builds that screen and lets it run for three seconds. It prints the
 * screen's class, its action bar title and every shown non-empty text, and then the texts of any
 * open dialog. If nothing is started within about five seconds, only the splash is printed.
 */
package se.telnolio.sveid2fa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.telnolio.sveid2fa.ui.activity.SplashActivity;

/**
 * Starts the app in Robolectric as the launcher does, or as a web login's link does when one is
 * given with -Dlink=..., and prints the screen that shows.
 * Run: mvn -q test -Dtest=StartApp [-Dlink='sveid2fa://login?token=...'] [-Dnfc=off]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty link property means a launcher start.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The phone has NFC, turned on unless -Dnfc=off
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Any nfc value other than off, or no value at all, leaves NFC enabled.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()))
                .setEnabled(!"off".equals(System.getProperty("nfc")));
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        print(activity);
        Intent next = null;
        // Up to 100 steps of 50 ms, about five seconds in all.
        for (int i = 0; i < 100 && next == null; i++) {
            runMainLooper(50);
            // Taking the started intent consumes it, so it is read once per step.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null) {
            // The started intent's class name is turned back into a class, so Robolectric can
            // build the screen the splash asked for.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(screen, next).setup().get();
            // Gives the screen three seconds for its requests before printing.
            runMainLooper(3000);
            print(activity);
        }
    }

    private static void runMainLooper(long millis) throws InterruptedException {
        // Runs whole 50 ms steps, so the time is rounded up to the next 50, and zero runs no step.
        for (long waited = 0; waited < millis; waited += 50) {
            TimeUnit.MILLISECONDS.sleep(50); // a real sleep: Robolectric makes Thread.sleep advance its clock only
            // Idles the looper by the same 50 ms that was slept, so the looper clock keeps pace
            // with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (activity.getActionBar() != null ? " - " + activity.getActionBar().getTitle() : ""));
        printTexts(activity.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped to keep the output to visible words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
