/*
 * Stand-in for the support library's AppCompatActivity (appcompat-v7 is not served here):
 * a plain framework Activity whose support action bar is the platform action bar of the theme.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Returns the platform ActionBar, not appcompat's own ActionBar class.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
