package se.telnolio.sveid2fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.telnolio.sveid2fa.Screens.dialog;
import static se.telnolio.sveid2fa.Screens.dialogMessage;
import static se.telnolio.sveid2fa.Screens.link;
import static se.telnolio.sveid2fa.Screens.runUntil;
import static se.telnolio.sveid2fa.Screens.settle;
import static se.telnolio.sveid2fa.Screens.shows;
import static se.telnolio.sveid2fa.Screens.string;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import se.telnolio.sveid2fa.ui.activity.AuthenticationActivity;
import se.telnolio.sveid2fa.ui.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeitianToken.class)
public class AuthenticationTest {

    private HttpServer server;
    private ActivityController<AuthenticationActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.setNfc(true);
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private AuthenticationActivity start(String token) {
        controller = Robolectric.buildActivity(AuthenticationActivity.class, link(token)).setup();
        return controller.get();
    }

    private View screen() {
        return controller.get().getWindow().getDecorView();
    }

    @Test
    public void linkOpensAuthenticationAndShowsTheLoginContext() throws Exception {
        Intent link = link("abc123");
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Intent[] next = new Intent[1];
        runUntil("the splash to hand on", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AuthenticationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(link.getData(), next[0].getData());

        controller = Robolectric.buildActivity(AuthenticationActivity.class, next[0]).setup();
        runUntil("the login context", () -> shows(screen(), "Example Bank"));
    }

    @Test
    public void linkWithoutAParameterShowsTheInternalErrorAndCloses() throws Exception {
        controller = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("sveid2fa://login?token=abc123&returnurl=x"))).setup();
        settle();
        assertEquals(string(R.string.generic_error_internal_message), dialogMessage());
        assertFalse("no request is sent", shows(screen(), "Example Bank"));
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unsupportedOtpTypeShowsTheInternalError() throws Exception {
        start("odd1");
        runUntil("the internal error", () -> string(R.string.generic_error_internal_message).equals(dialogMessage()));
        assertFalse(shows(screen(), "Other Bank"));
    }

    @Test
    public void unreachableServerOffersRetryThatGoesOn() throws Exception {
        server.stop(0);
        start("abc123");
        runUntil("the retry dialog", () -> string(R.string.required_data_fetch_error_message).equals(dialogMessage()));
        server = Screens.startServer();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the login context", () -> shows(screen(), "Example Bank"));
    }

    @Test
    public void serverErrorOffersRetryAndCancelCloses() throws Exception {
        start("unknown");
        runUntil("the retry dialog", () -> string(R.string.required_data_fetch_error_message).equals(dialogMessage()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(controller.get().isFinishing());
    }
}
