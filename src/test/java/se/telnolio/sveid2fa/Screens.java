package se.telnolio.sveid2fa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.SveIdServer;

/** What the tests share: the host's NFC, the sign-in stand-in, the main looper and the screen's texts. */
final class Screens {

    /**
     * %s takes the token and %% gives a literal %, so returnurl stays percent-encoded in the URI.
     */
    static final String LINK = "sveid2fa://login?token=%s&returnurl=https%%3A%%2F%%2Flogin.example.org%%2Fdone&authenticate=1";

    static Intent link(String token) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(LINK, token)));
    }

    static void setNfc(boolean enabled) {
        // The feature is always present; only the adapter's enabled state varies.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    /** Starts the stand-in on the port of app_base_url with the sessions the tests use. */
    static HttpServer startServer() throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.app_base_url);
        // Fields separated by ';' as the tests use them: token, OTP type, login context, PIN,
        // serial.
        return SveIdServer.start(Uri.parse(baseUrl).getPort(),
                "abc123;feitian;Example Bank;1234;FT0012345678",
                "odd1;yubikey;Other Bank;1234;FT0012345678");
    }

    /** Runs the main looper, and waits for background work, until the condition holds. */
    static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Checked before any step, so a condition that already holds costs no waiting.
        boolean met = condition.getAsBoolean();
        // At most 200 steps: about 5 seconds of real sleep and 20 seconds of looper time.
        for (int i = 0; i < 200 && !met; i++) {
            step();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what, met);
    }

    static void settle() throws InterruptedException {
        // 10 steps: 250 ms of real sleep and 1 second of looper time.
        for (int i = 0; i < 10; i++) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        TimeUnit.MILLISECONDS.sleep(25); // a real sleep: Robolectric makes Thread.sleep advance its clock only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogMessage() {
        AlertDialog dialog = dialog();
        // String.valueOf turns a null message into "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Whether a shown text view in the tree has this text. */
    static boolean shows(View view, String text) {
        return text(view, text) != null;
    }

    /** The first shown text view in the tree with this text. */
    static View text(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first shown view in the tree that matches. */
    static View find(View view, Predicate<View> match) {
        // Hidden views never match; isShown is also false when an ancestor is hidden.
        if (view.isShown() && match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Screens() {
    }
}
