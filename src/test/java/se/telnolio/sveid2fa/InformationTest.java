/*
 * Covers the information screen and the help screen reached from it. It checks that the
 * information panel and the NFC disabled panel swap as the adapter is toggled between resumes, and
 * that the same panel shows on the scan screen. It also checks that the disabled panel opens the
 * system NFC settings, that help and up or back move between the screens, and that the licences
 * dialog loads its page from the app's assets. Screens supplies the NFC toggle, the looper
 * stepping and the text search over shown views.
 */
package se.telnolio.sveid2fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.telnolio.sveid2fa.Screens.settle;
import static se.telnolio.sveid2fa.Screens.shows;
import static se.telnolio.sveid2fa.Screens.string;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.telnolio.sveid2fa.ui.activity.AuthenticationActivity;
import se.telnolio.sveid2fa.ui.activity.InformationActivity;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * The version line the about screen shows; finding it tells the test the about screen is up.
     */
    private static final String VERSION = "Version 1.0.0 (4)";

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static boolean helpShown(Activity activity) {
        // The help item's title shows in the action bar only while the item is visible.
        return shows(screen(activity), string(R.string.menu_help));
    }

    private static boolean upShown(Activity activity) {
        // Up is shown when DISPLAY_HOME_AS_UP is set among the action bar's display options.
        return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void informationFollowsTheNfcState() throws Exception {
        Screens.setNfc(true);
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();
        settle();
        // The same view is checked after each resume, so the panel is switched rather than
        // rebuilt.
        View info = screen(controller.get()).findViewById(R.id.information_info_layout);
        assertTrue(info.isShown());
        assertFalse(shows(screen(controller.get()), string(R.string.nfc_disabled_instruction)));

        Screens.setNfc(false);
        // Pausing and resuming makes the screen read the NFC state again.
        controller.pause().resume();
        settle();
        assertFalse(info.isShown());
        assertTrue(shows(screen(controller.get()), string(R.string.nfc_disabled_instruction)));

        Screens.setNfc(true);
        controller.pause().resume();
        settle();
        assertTrue(info.isShown());
    }

    @Test
    public void scanScreenShowsTheDisabledPanelWhenNfcIsOff() throws Exception {
        Screens.setNfc(false);
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class, Screens.link("abc123")).setup().get();
        settle();
        assertTrue(shows(screen(activity), string(R.string.nfc_disabled_instruction)));
        // The scan panel is taken to be the parent of the progress indicator, and it must be gone.
        assertFalse("the scan panel is gone", ((View) screen(activity).findViewById(R.id.home_progress_indicator).getParent()).isShown());
    }

    @Test
    public void tappingTheDisabledPanelOpensNfcSettings() throws Exception {
        Screens.setNfc(false);
        Activity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        settle();
        ((View) screen(activity).findViewById(R.id.home_nfc_disabled_instruction_text).getParent()).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NFC_SETTINGS, started.getAction());
        // The settings must open as a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void helpOpensTheAboutScreenAndUpReturns() throws Exception {
        Activity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        settle();
        assertTrue(helpShown(activity));
        assertFalse(upShown(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        settle();
        assertTrue(shows(screen(activity), VERSION));
        assertFalse(helpShown(activity));
        assertTrue(upShown(activity));

        // android.R.id.home is the item the action bar's up button sends.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertFalse(shows(screen(activity), VERSION));
        // The information layout is back in the view tree after up.
        assertTrue(screen(activity).findViewById(R.id.information_info_layout) != null);
        assertTrue(helpShown(activity));
        assertFalse(upShown(activity));
    }

    @Test
    public void helpFromTheScanScreenAndBackReturns() throws Exception {
        Screens.setNfc(true);
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class, Screens.link("abc123")).setup().get();
        settle();
        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        settle();
        assertTrue(shows(screen(activity), VERSION));
        assertFalse(helpShown(activity));

        // From the scan screen, back closes the help screen and leaves the activity open.
        activity.onBackPressed();
        settle();
        assertFalse(shows(screen(activity), VERSION));
        assertFalse(activity.isFinishing());
        assertTrue(helpShown(activity));
    }

    @Test
    public void actionTextShowsTheLicences() throws Exception {
        Activity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        settle();
        Screens.text(screen(activity), string(R.string.support_licenses)).performClick();
        settle();

        // The licences page is the first WebView in the latest dialog.
        WebView page = (WebView) Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof WebView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(string(R.string.licenses_file_path), url);
        // Stripping the android_asset URL prefix leaves the asset path, so the test can read the
        // same file the WebView was told to load.
        try (InputStream asset = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The asset must hold an expected licence entry, which shows that the real file is
            // packaged.
            assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("Conductor"));
        }
    }
}
