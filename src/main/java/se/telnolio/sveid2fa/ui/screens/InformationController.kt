/*
 * Shows the information screen from its layout and reports whether NFC is switched on, for the
 * layout to use; refresh makes the layout read that state again.
 */
package se.telnolio.sveid2fa.ui.screens

import android.nfc.NfcAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.about.NfcScanDisabledInfoBinding
import se.telnolio.sveid2fa.ui.base.BaseBindingController

class InformationController: BaseBindingController<NfcScanDisabledInfoBinding>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflateView(inflater, container, R.layout.controller_information)
    }

    fun isNfcEnabled(): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
        // A device without NFC hardware gets a null adapter here, which counts as disabled.
        return nfcAdapter?.isEnabled ?: false
    }

    // Re-evaluates the binding expressions, e.g. the NFC state shown by the layout.
    fun refresh() {
        binding.invalidateAll()
    }

}
