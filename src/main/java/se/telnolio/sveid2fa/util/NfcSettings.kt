/*
 * Opens the system NFC settings screen from a view, and checks whether an intent has a
 * default-category activity to handle it.
 */
package se.telnolio.sveid2fa.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View

object NfcSettings {
    @JvmStatic
    fun openNfcSettings(view: View) {
        val nfcIntent = Intent(Settings.ACTION_NFC_SETTINGS)
        // NEW_TASK lets the start succeed when the view's context is not an activity.
        nfcIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        view.context.startActivity(nfcIntent)
    }

    fun isIntentResolvable(context: Context, intent: Intent): Boolean {
        val resolveInfo = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return resolveInfo.size > 0
    }
}
