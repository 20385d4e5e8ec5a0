/*
 * Lets this activity take NFC tag discovery while it is in the foreground, and turns a discovered
 * IsoDep intent into a serial-number-and-OTP string. enableForeground and disableForeground
 * register and unregister foreground dispatch with a PendingIntent that opens
 * AuthenticationActivity with the current intent's data. The enabled flag makes repeated calls do
 * nothing. resolveIntent passes the intent to a FeitianNfcResolver and relays its callbacks to the
 * caller. On a device without an NFC adapter, the dispatch calls have no effect.
 */
package se.telnolio.sveid2fa.util

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.support.v7.app.AppCompatActivity
import android.util.Log
import se.telnolio.sveid2fa.ui.activity.AuthenticationActivity
import se.telnolio.sveid2fa.util.FeitianNfcResolver.InvalidIntentException
import se.telnolio.sveid2fa.util.FeitianNfcResolver.ResolveListener

class NfcForegroundHelper(private val activity: AppCompatActivity) {
    companion object {
        private val TAG = "NfcForegroundHelper"

        // Cleans the U+FFFD replacement character from a value read over NFC
        private fun sanitize(text: String): String {
            // Only one trailing U+FFFD is removed; one in the middle of the text stays.
            return text.removeSuffix("\ufffd")
        }
    }

    private val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
    private val pendingIntent: PendingIntent
    private val intentFilters = arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED))
    private val techLists = arrayOf(arrayOf(IsoDep::class.java.name))

    private var enabled = false

    init {
        val notifyIntent = Intent(activity, AuthenticationActivity::class.java)
        notifyIntent.data = activity.intent.data
        pendingIntent = PendingIntent.getActivity(activity, 0, notifyIntent, 0)
    }

    fun enableForeground() {
        if (!enabled) {
            enabled = true
            // The flag is set even when the adapter is null, so a later disable call stays a no-op
            // too.
            nfcAdapter?.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists)
        }
    }

    fun disableForeground() {
        if (enabled) {
            enabled = false
            nfcAdapter?.disableForegroundDispatch(activity)
        }
    }

    private var resolving = false
    /**
     * Returns true only when resolving started without InvalidIntentException. The value itself
     * arrives later through the listener, and resolving is cleared in either callback.
     */
    fun resolveIntent(intent: Intent, resolutionListener: ResolveListener): Boolean {
        val canResolve = resolver.isResolvable(intent)

        resolving = if (canResolve) {
            try {
                resolver.resolve(intent, object : ResolveListener {
                    override fun onSuccess(serialNumberAndOtp: String) {
                        resolving = false
                        resolutionListener.onSuccess(sanitize(serialNumberAndOtp))
                    }

                    override fun onError(failureMessage: String) {
                        resolving = false
                        resolutionListener.onError(failureMessage)
                    }
                })
                true
            } catch (e: InvalidIntentException) {
                Log.e(TAG, "Failed to resolve Tech intent", e)
                false
            }
        } else {
            Log.d(TAG, "Failed to resolve Tech intent")
            false
        }
        return resolving
    }

    /**
     * Initialized during construction, so it is ready before resolveIntent can be called.
     */
    private val resolver: FeitianNfcResolver = FeitianNfcResolver()
}
