/*
 * Backs the NFC scan screen. It inflates the layout, holds a status text that the binding can
 * observe, reports whether NFC is on, and fades a progress indicator in or out. The indicator sits
 * in a nested binding, so showing and hiding do nothing when that binding or view is missing.
 */
package se.telnolio.sveid2fa.ui.screens

import android.databinding.ObservableField
import android.nfc.NfcAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.about.NfcScanBinding
import se.telnolio.sveid2fa.ui.base.BaseBindingController
import se.telnolio.sveid2fa.util.ViewFader

class NfcScanController : BaseBindingController<NfcScanBinding>() {

    /**
     * Starts empty. Because it is observable, setting it updates bound views without calling
     * refresh.
     */
    val statusText = ObservableField<String>("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflateView(inflater, container, R.layout.controller_nfc_scan)
    }

    fun isNfcEnabled(): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
        // No NFC hardware gives a null adapter, which yields false.
        return nfcAdapter?.isEnabled ?: false
    }

    fun showProgress() {
        binding.scanBinding?.progressIndicator?.let {
            ViewFader.show(it)
        }
    }

    fun hideProgress() {
        binding.scanBinding?.progressIndicator?.let {
            ViewFader.hide(it)
        }
    }

    // Re-evaluates the binding expressions, e.g. the NFC state shown by the layout.
    fun refresh() {
        binding.invalidateAll()
    }

}
