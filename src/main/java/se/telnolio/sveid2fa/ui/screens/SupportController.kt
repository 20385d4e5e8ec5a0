/*
 * Shows the support screen. showLicenses opens a dialog holding a WebView that loads the page
 * whose URL comes from a string resource.
 */
package se.telnolio.sveid2fa.ui.screens

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.about.AboutBinding
import se.telnolio.sveid2fa.ui.base.BaseBindingController

class SupportController: BaseBindingController<AboutBinding>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflateView(inflater, container, R.layout.controller_support)
    }

    fun showLicenses(view: View) {
        // Does nothing when the controller is not attached to an activity.
        val activity = activity ?: return
        val webView = WebView(activity)
        // Text autosizing keeps the licence text readable inside the narrow dialog.
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        val url = activity.getString(R.string.licenses_file_path)
        webView.loadUrl(url)

        // The OK button has no listener, so tapping it only closes the dialog.
        AlertDialog.Builder(activity)
            .setView(webView)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

}
