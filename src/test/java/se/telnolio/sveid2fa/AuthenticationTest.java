package se.telnolio.sveid2fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.telnolio.sveid2fa.Screens.dialog;
import static se.telnolio.sveid2fa.Screens.dialogMessage;
import static se.telnolio.sveid2fa.Screens.link;
import static se.telnolio.sveid2fa.Screens.runUntil;
import static se.telnolio.sveid2fa.Screens.settle;
import static se.telnolio.sveid2fa.Screens.shows;
import static se.telnolio.sveid2fa.Screens.string;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import se.telnolio.sveid2fa.ui.activity.AuthenticationActivity;
import se.telnolio.sveid2fa.ui.activity.SplashActivity;

/**
 * Installs FeitianToken as the IsoDep shadow, so every transceive in these tests returns
 * FeitianToken.answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeitianToken.class)
public class AuthenticationTest {

    private static final String SERIAL = "FT0012345678";

    /**
     * Reassigned when a test restarts the server, so tearDown stops the current instance rather
     * than the first one.
     */
    private HttpServer server;
    private ActivityController<AuthenticationActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Declares the NFC feature and turns the adapter on, so the activity shows its scan panel
        // rather than the NFC disabled panel.
        Screens.setNfc(true);
        // Listens on the port of app_base_url with the abc123 and odd1 sessions that
        // Screens.startServer sets up.
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        // Stays null if startServer threw in setUp.
        if (server != null) {
            // Stops with no grace period, which frees the port for the next test's server.
            server.stop(0);
        }
    }

    private void start(String token) {
        // setup() takes the activity through create, start and resume, so the login context
        // request is already on its way.
        controller = Robolectric.buildActivity(AuthenticationActivity.class, link(token)).setup();
    }

    private void startToLoginContext() throws Exception {
        start("abc123");
        runUntil("the login context", () -> shows(screen(), "Example Bank"));
    }

    private View screen() {
        // The decor view is the window's root, so text searches cover the action bar as well as
        // the content.
        return controller.get().getWindow().getDecorView();
    }

    @Test
    public void linkOpensAuthenticationAndShowsTheLoginContext() throws Exception {
        Intent link = link("abc123");
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // A one-element array lets the lambda keep the intent; getNextStartedActivity consumes it,
        // so it can't be read again afterwards.
        Intent[] next = new Intent[1];
        runUntil("the splash to hand on", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AuthenticationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(link.getData(), next[0].getData());

        // Robolectric doesn't start the next activity on its own, so the test builds it from the
        // handed-on intent.
        controller = Robolectric.buildActivity(AuthenticationActivity.class, next[0]).setup();
        runUntil("the login context", () -> shows(screen(), "Example Bank"));
    }

    @Test
    public void linkWithoutAParameterShowsTheInternalErrorAndCloses() throws Exception {
        // Unlike Screens.LINK, this link has no authenticate=1 parameter.
        controller = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sveid2fa://login?token=abc123&returnurl=x"))).setup();
        settle();
        assertEquals(string(R.string.generic_error_internal_message), dialogMessage());
        // The login context never appears, which shows that no fetch was made.
        assertFalse("no request is sent", shows(screen(), "Example Bank"));
        // The neutral button dismisses the error and must also close the screen.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unsupportedOtpTypeShowsTheInternalError() throws Exception {
        // The odd1 session has the OTP type yubikey rather than feitian, and that leads to the
        // internal error.
        start("odd1");
        runUntil("the internal error", () -> string(R.string.generic_error_internal_message).equals(dialogMessage()));
        assertFalse(shows(screen(), "Other Bank"));
    }

    @Test
    public void unreachableServerOffersRetryThatGoesOn() throws Exception {
        // Stopping the server before the start makes the login context fetch fail.
        server.stop(0);
        start("abc123");
        runUntil("the retry dialog", () -> string(R.string.required_data_fetch_error_message).equals(dialogMessage()));
        // A new server takes the same port, so the retry pressed next reaches it.
        server = Screens.startServer();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the login context", () -> shows(screen(), "Example Bank"));
    }

    @Test
    public void serverErrorOffersRetryAndCancelCloses() throws Exception {
        start("unknown");
        runUntil("the retry dialog", () -> string(R.string.required_data_fetch_error_message).equals(dialogMessage()));
        // The negative button cancels the retry and closes the screen.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(controller.get().isFinishing());
    }

    // The token's answer: its serial number and a one-time code, then the status bytes 90 00
    private static byte[] answer(String serialAndCode) {
        byte[] text = serialAndCode.getBytes(StandardCharsets.US_ASCII);
        // Pads the text with two zero bytes. For SERIAL plus 7654321 that is 19 characters, giving
        // 21 bytes, where index 19 becomes 0x90 and index 20 stays 0x00.
        byte[] answer = Arrays.copyOf(text, text.length + 2);
        answer[text.length] = (byte) 0x90;
        return answer;
    }

    private void holdToken(String serialAndCode) {
        // The answer is static and shared by every IsoDep, so it must be set before the tag intent
        // arrives.
        FeitianToken.answer = answer(serialAndCode);
        // newIntent delivers the tag as foreground dispatch would deliver it to the resumed
        // activity.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, FeitianToken.isoDepTag()));
    }

    private void scanToPinScreen(String serialAndCode) throws Exception {
        startToLoginContext();
        holdToken(serialAndCode);
        runUntil("the PIN screen", () -> shows(screen(), string(R.string.pin_title)));
    }

    private void press(String... keys) {
        for (String key : keys) {
            // Finds the first shown Button whose label equals the key, so OK is pressed by its
            // label like a digit.
            Screens.find(screen(), v -> v instanceof Button && key.contentEquals(((Button) v).getText())).performClick();
        }
    }

    private View deleteKey() {
        // The delete key is taken to be the first shown ImageButton on the screen.
        return Screens.find(screen(), v -> v instanceof ImageButton);
    }

    private String pin() {
        return ((TextView) screen().findViewById(R.id.pin_display)).getText().toString();
    }

    private CharSequence pinError() {
        return ((TextInputLayout) screen().findViewById(R.id.pin_display_layout)).getError();
    }

    @Test
    public void tokenIsReadOnlyWhileResumedAndOpensThePinScreen() throws Exception {
        startToLoginContext();
        // The shadow records which activity enabled and which disabled NFC foreground dispatch.
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(controller.get()));
        // Resuming must enable dispatch for this activity.
        assertSame(controller.get(), nfc.getEnabledActivity());
        holdToken(SERIAL + "7654321");
        runUntil("the PIN screen", () -> shows(screen(), string(R.string.pin_title)));
        assertTrue("the PIN screen's title is the login context", shows(screen(), "Example Bank"));
        // Pausing must hand dispatch back by disabling it for the same activity.
        controller.pause();
        assertSame(controller.get(), nfc.getDisabledActivity());
    }

    @Test
    public void unreadableTokenShowsTheNfcErrorThenReadsAgain() throws Exception {
        startToLoginContext();
        // Four characters plus the two status bytes make 6 bytes, too short an answer, which gives
        // the NFC error.
        holdToken("FT00");
        runUntil("the NFC error", () -> string(R.string.nfc_error_message).equals(dialogMessage()));
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        // After the error is dismissed, a good answer must still open the PIN screen, so reading
        // stays armed.
        holdToken(SERIAL + "7654321");
        runUntil("the PIN screen", () -> shows(screen(), string(R.string.pin_title)));
    }

    @Test
    public void keypadEditsThePinAndBackStopsAValidation() throws Exception {
        scanToPinScreen(SERIAL + "7654321");
        press("1", "2", "3");
        assertEquals("123", pin());
        // A click removes the last digit.
        deleteKey().performClick();
        assertEquals("12", pin());
        // A long click clears the whole PIN.
        deleteKey().performLongClick();
        assertEquals("", pin());
        press("OK");
        settle();
        // The progress indicator stays gone, which shows that OK did nothing with an empty PIN.
        assertEquals("an empty PIN is not submitted", View.GONE, screen().findViewById(R.id.pin_progress_indicator).getVisibility());

        press("9", "9");
        press("OK");
        // A non-empty PIN starts validation, and the progress indicator shows at once.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.pin_progress_indicator).getVisibility());
        // The first back only stops the running validation.
        controller.get().onBackPressed();
        settle();
        assertTrue("back while validating stays on the PIN screen", shows(screen(), string(R.string.pin_title)));
        // The second back leaves the PIN screen but not the activity, which stays open for another
        // scan.
        controller.get().onBackPressed();
        settle();
        assertFalse(shows(screen(), string(R.string.pin_title)));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void submittingAgainRightAfterBackKeepsTheProgressShown() throws Exception {
        scanToPinScreen(SERIAL + "7654321");
        // The stopped server frees the port for the silent socket below.
        server.stop(0);
        // Takes the validation requests and never answers them
        try (ServerSocket silent = new ServerSocket(Uri.parse(string(R.string.app_base_url)).getPort())) {
            // Submits a validation that gets no answer.
            press("9", "9", "OK");
            controller.get().onBackPressed();
            // Submits again straight after back has stopped the first validation. The progress
            // shown must be the second submission's, and the stopped one must not hide it.
            press("OK");
            settle();
            assertEquals(View.VISIBLE, screen().findViewById(R.id.pin_progress_indicator).getVisibility());
            // Tears the activity down while the silent socket is still open.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void closingWhileValidatingShowsNoAnswer() throws Exception {
        scanToPinScreen(SERIAL + "7654321");
        // With no server running, the validation started below fails once it runs.
        server.stop(0);
        press("1", "2", "3", "4", "OK");
        controller.pause().stop().destroy();
        // Lets the failed validation come back after the activity is gone.
        settle();
        assertNull("no retry dialog on the closed screen", dialog());
    }

    @Test
    public void pinScreenRestoredAfterTheProcessEndsKeepsItsTitleAndTheCode() throws Exception {
        scanToPinScreen(SERIAL + "7654321");
        Bundle saved = new Bundle();
        // Saves state into the bundle and destroys the activity, as when the process ends while
        // the screen is in the background.
        controller.pause().saveInstanceState(saved).stop().destroy();
        // The restored activity gets the same link and the saved bundle.
        controller = Robolectric.buildActivity(AuthenticationActivity.class, link("abc123")).setup(saved);
        settle();
        assertTrue(shows(screen(), string(R.string.pin_title)));
        assertTrue("the PIN screen's title is the login context", shows(screen(), "Example Bank"));
        // PIN 1234 is the abc123 session's PIN. Success here shows that the restored screen kept
        // the token's one-time code, 7654321.
        press("1", "2", "3", "4", "OK");
        runUntil("the return to the caller", () -> controller.get().isFinishing());
    }

    @Test
    public void rightPinReturnsToTheCallerAndTheCodeIsThenSpent() throws Exception {
        // The caller is the link's returnurl, decoded from https%3A%2F%2Flogin.example.org%2Fdone.
        Intent caller = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.example.org/done"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity that resolves the caller's VIEW intent, so the return has
        // somewhere to go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(caller, browser);

        scanToPinScreen(SERIAL + "7654321");
        press("1", "2", "3", "4", "OK");
        runUntil("the return to the caller", () -> controller.get().isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(caller.getData(), started.getData());
        assertEquals(Intent.ACTION_VIEW, started.getAction());

        // The same code with the right PIN a second time must be turned down with the wrong PIN
        // warning, and the screen must stay open.
        scanToPinScreen(SERIAL + "7654321");
        press("1", "2", "3", "4", "OK");
        // String.valueOf turns a null error into the text null, so the comparison is false rather
        // than throwing while the test waits.
        runUntil("the wrong PIN warning", () -> string(R.string.pin_wrong_pin_warning).equals(String.valueOf(pinError())));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void wrongPinShowsTheWarningAndClearsThePin() throws Exception {
        scanToPinScreen(SERIAL + "7654321");
        // 4321 differs from the session's PIN 1234.
        press("4", "3", "2", "1", "OK");
        runUntil("the wrong PIN warning", () -> string(R.string.pin_wrong_pin_warning).equals(String.valueOf(pinError())));
        assertEquals("", pin());
        press("5");
        // Typing a digit must clear the warning.
        assertNull("typing clears the warning", pinError());
    }

    @Test
    public void otherValidationErrorOffersRetryThatSendsAgain() throws Exception {
        // Serial XX9999999999 with code 7654321; the serial doesn't match the session, which gives
        // a validation error other than a wrong PIN.
        scanToPinScreen("XX99999999997654321");
        press("1", "2", "3", "4", "OK");
        runUntil("the retry dialog", () -> string(R.string.validate_post_error_message).equals(dialogMessage()));
        // Keeps the first dialog, so the test can tell it apart from the one the retry brings.
        AlertDialog first = dialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new latest dialog appearing shows that the retry sent the request again, and that
        // request failed the same way.
        runUntil("the answer to the retry", () -> dialog() != null && dialog() != first);
        assertEquals(string(R.string.validate_post_error_message), dialogMessage());
    }
}
