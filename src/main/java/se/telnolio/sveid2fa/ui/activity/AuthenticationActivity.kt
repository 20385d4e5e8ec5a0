/*
 * Drives an NFC-token sign-in. It validates the launch URI, then fetches the OTP type and the
 * login context name from a repository built from the URI's token. While the scan screen is the
 * only controller on the router, it reads a serial number and OTP from a tag, then shows a PIN
 * screen and sends the pin and OTP for validation. On success it finishes and opens the URI's
 * return URL. The flags controllerPushed and errorShown, together with otpType, decide whether a
 * new NFC intent is handled. otp, otpType and the context name survive recreation through the
 * saved-instance bundle.
 */
package se.telnolio.sveid2fa.ui.activity

import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.ViewGroup
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import kotlinx.coroutines.experimental.Job
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.data.api.SveIdDeferredApi
import se.telnolio.sveid2fa.data.api.OtpRepository
import se.telnolio.sveid2fa.ui.base.BaseActivity
import se.telnolio.sveid2fa.ui.screens.NfcScanController
import se.telnolio.sveid2fa.ui.screens.PinController
import se.telnolio.sveid2fa.ui.screens.SupportController
import se.telnolio.sveid2fa.ui.dialog.AlertDialogHelper
import se.telnolio.sveid2fa.util.AuthUriValidator
import se.telnolio.sveid2fa.util.FeitianNfcResolver
import se.telnolio.sveid2fa.util.NfcForegroundHelper
import se.telnolio.sveid2fa.util.NfcSettings

class AuthenticationActivity : BaseActivity() {
    private lateinit var router: Router
    /**
     * Stays null when the launch URI fails validation, so every later ?. call on it does nothing.
     */
    private var authenticationService: SveIdDeferredApi? = null
    private var otp: String? = null
    private var otpType: String? = null
    private var loginContextName: String? = null
    private var nfcReader: NfcForegroundHelper? = null
    /**
     * True whenever a controller other than the scan screen is on top or a tag is being resolved;
     * while true, onNewIntent ignores tags.
     */
    private var controllerPushed = false
    /**
     * True while an error dialog is up. Retry dialogs clear it on dismiss; the fatal dialog never
     * does, so onStart stops loading for good.
     */
    private var errorShown = false
    /**
     * Jobs are kept so onDestroy can cancel them; null entries appear when the service is null.
     */
    private val requests = mutableListOf<Job?>()

    /**
     * The home menu is hidden while the support screen is anywhere in the backstack.
     */
    override fun shouldShowHomeMenu(): Boolean {
        return router.getControllerWithTag("SUPPORT_CONTROLLER") == null
    }

    /**
     * Up navigation is offered only when something sits above the root controller.
     */
    override fun isHomeUpEnabled(): Boolean {
        return router.backstackSize > 1
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Tags are only read once the OTP type is known and no screen change, tag read or error
        // dialog is in progress.
        if (canAutoStartScan()) {
            handleNfcIntent(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Avoids initializing Fabric a second time when the activity is recreated.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, Crashlytics())
        }
        setContentView(R.layout.activity_authentication)
        // The router is attached before the URI check, so router-based checks such as
        // isNfcScreenShown still work on the fatal-error path.
        attachRouter(savedInstanceState)

        if (!AuthUriValidator.isValidAuthUri(intent.data)) {
            showFatalErrorInternal(IllegalArgumentException("${getString(R.string.app_name)} was started with a malformed url."))
            return
        }

        nfcReader = NfcForegroundHelper(this)
        // The repository is built from the launch URI's token query parameter.
        authenticationService = OtpRepository(this, intent.data!!.getQueryParameter("token")!!)

        if (savedInstanceState != null) {
            otpType = savedInstanceState.getString("otp_type", null)
            otp = savedInstanceState.getString("otp", null)
            loginContextName = savedInstanceState.getString("login_context_name", null)
            // Pushes the restored name onto the scan screen's status text; an empty string is used
            // when no name was saved.
            setLoginContextName(loginContextName ?: "")
        }
    }

    override fun onStart() {
        super.onStart()
        if (!errorShown) {
            // Runs on every start, but cached values keep it from refetching what is already
            // known.
            loadOtpTypeOrContext()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("otp_type", otpType)
        outState.putString("otp", otp)
        outState.putString("login_context_name", loginContextName)
    }

    /**
     * Loads in two steps: the type first, then the context. For example, after rotation with
     * otpType "feitian" and a saved context name, neither request is sent.
     */
    private fun loadOtpTypeOrContext() {
        if (otpType != null) {
            loadLoginContextInternal()
            return
        }

        showProgress()
        requests += authenticationService?.requestOtpTypeAsync({
            hideProgress()
            // Only types in SUPPORTED_OTP_TYPES are accepted; any other type is fatal and closes
            // the activity.
            if (SUPPORTED_OTP_TYPES.contains(it.type)) {
                otpType = it.type
                loadLoginContextInternal()
            } else {
                showFatalErrorInternal(IllegalArgumentException("OTPType ${it.type} not found in list of supported OTPTypes"))
            }
        }, {
            hideProgress()
            // The retry dialog reruns this method, and its cancel action finishes the activity.
            if (otpType == null) {
                showErrorDialogInternal(R.string.required_data_fetch_error_message, { loadOtpTypeOrContext() })
            }
        })
    }

    /**
     * The context fetch shows no progress indicator and is skipped once a name is set.
     */
    private fun loadLoginContextInternal() {
        if (loginContextName != null) {
            return
        }

        requests += authenticationService?.requestContextAsync({
            setLoginContextName(it.context)
        }, {
            if (loginContextName == null) {
                showErrorDialogInternal(R.string.required_data_fetch_error_message, { loadLoginContextInternal() })
            }
        })
    }

    private fun showFatalErrorInternal(e: Exception) {
        errorShown = true
        // Dismissing the dialog finishes the activity, and the exception is also reported to
        // Crashlytics when it is initialized.
        val dialog = AlertDialogHelper.showMessageDialog(this, R.string.generic_error_internal_message)
        dialog.setOnDismissListener {
            finish()
        }
        dialog.show()

        e.printStackTrace()
        if (Fabric.isInitialized()) {
            Crashlytics.logException(e)
        }
    }

    fun validatePin(pin: String, onFailedToValidate: () -> Unit) {
        // The serial number and OTP read from the token are sent together with the entered pin
        otp?.let {
            showProgress()
            requests += authenticationService?.validateAsync(pin, it, {
                hideProgress()
                if (it.status) {
                    returnToCallerInternal()
                } else {
                    onFailedToValidate()
                }
            }, {
                hideProgress()
                if (it == getString(R.string.wrong_pin_error_message)) {
                    onFailedToValidate()
                } else {
                    showErrorDialogInternal(R.string.validate_post_error_message, { validatePin(pin, onFailedToValidate) })
                }
            })
        }
    }

    private fun attachRouter(savedInstanceState: Bundle?) {
        // Passing savedInstanceState lets Conductor restore the backstack after recreation.
        router = Conductor.attachRouter(this, findViewById<ChangeHandlerFrameLayout>(R.id.authentication_controller_container)!!, savedInstanceState)
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                // After every transition, the flag is recomputed from the new top controller and
                // the scan screen is refreshed if it is showing.
                controllerPushed = to !is NfcScanController
                refreshNfcScan()
            }

            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {

            }
        })

        // The scan screen becomes the root only on the first creation; a restored router keeps its
        // stack.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(NfcScanController()).tag("NFC_SCAN_CONTROLLER"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every outstanding request job when the activity is destroyed.
        requests.forEach { it?.cancel() }
        nfcReader = null
    }

    override fun onBackPressed() {
        if (!router.handleBack()) {
            super.onBackPressed()
        }
        // The toolbar is rebuilt after a pop because the home menu and up state depend on the
        // backstack.
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        refreshNfcScan()
        // Enables foreground dispatch and recomputes controllerPushed from the visible screen.
        updateNfcState()
    }

    override fun onPause() {
        super.onPause()
        // Foreground NFC dispatch is stopped while the activity is paused.
        nfcReader?.disableForeground()
    }

    override fun onHelpSelected() {
        pushControllerInternal(SupportController(), "SUPPORT_CONTROLLER")
    }

    private fun pushControllerInternal(controller: Controller, tag: String) {
        router.pushController(RouterTransaction.with(controller)
                .tag(tag)
                .pushChangeHandler(FadeChangeHandler())
                .popChangeHandler(FadeChangeHandler()))
        setupToolbar()
        // Set right away, so tags are blocked before the change listener runs.
        controllerPushed = true
    }

    // Only tags discovered while the scan screen is on top are read
    private fun handleNfcIntent(intent: Intent?) {
        // Ignores null intents, actions other than tech-discovered, and any tag arriving while
        // another screen is on top.
        if (!isNfcScreenShown() || intent == null || intent.action != NfcAdapter.ACTION_TECH_DISCOVERED) {
            return
        }

        val listener = object : FeitianNfcResolver.ResolveListener {
            override fun onSuccess(serialNumberAndOtp: String) {
                // The stored value holds the serial number and OTP together; validatePin sends it
                // with the pin.
                otp = serialNumberAndOtp
                hideProgress()
                pushControllerInternal(PinController(loginContextName ?: ""), "PIN_CONTROLLER")
            }

            override fun onError(failureMessage: String) {
                val dialog = AlertDialogHelper.showDialogWithOk(this@AuthenticationActivity, R.string.generic_error_title, R.string.nfc_error_message)
                dialog.setOnDismissListener {
                    errorShown = false
                    // Once the dialog is dismissed, scanning resumes only if the scan screen is
                    // still on top.
                    controllerPushed = !isNfcScreenShown()
                }
                errorShown = true
                dialog.show()
                hideProgress()
            }
        }

        // A true result means resolution has started; further tags are blocked and progress is
        // shown until the listener answers.
        if (nfcReader?.resolveIntent(intent, listener) == true) {
            controllerPushed = true
            showProgress()
        }
    }

    private fun showErrorDialogInternal(messageId: Int, onRetry: () -> Unit) {
        // Retry runs onRetry and the other button finishes the activity. Dismissing clears
        // errorShown so onStart and tag reading work again.
        val dialog = AlertDialogHelper.showRetryDialog(this, R.string.generic_error_title, messageId,
                {
                    onRetry()
                },
                {
                    finish()
                })
        dialog.setOnDismissListener {
            errorShown = false
        }
        errorShown = true
        dialog.show()
    }

    private fun returnToCallerInternal() {
        // Reads the returnurl query parameter of the launch URI. The activity finishes in every
        // case, and the view intent starts only if something resolves it.
        val returnUrl = Uri.parse(intent.data!!.getQueryParameter("returnurl"))
        val intentReturn = Intent(Intent.ACTION_VIEW, returnUrl)
        finish()
        if (NfcSettings.isIntentResolvable(this, intentReturn)) {
            startActivity(intentReturn)
        }
    }

    private fun updateNfcState() {
        nfcReader?.enableForeground()
        // Recomputed here because screen changes while paused may have left the flag stale.
        controllerPushed = !isNfcScreenShown()
    }

    private fun refreshNfcScan() {
        if (isNfcScreenShown()) {
            val nfcController = router.getControllerWithTag("NFC_SCAN_CONTROLLER") as NfcScanController
            nfcController.refresh()
        }
    }

    private fun isNfcScreenShown(): Boolean {
        // True only when the scan controller is the sole entry; with the support screen pushed on
        // top, this and isPinScreenShown are both false.
        return router.backstackSize == 1 && router.getControllerWithTag("NFC_SCAN_CONTROLLER") != null
    }

    private fun isPinScreenShown(): Boolean {
        // True only for a two-entry stack holding the PIN controller, so no indicator is shown in
        // other states.
        return router.backstackSize == 2 && router.getControllerWithTag("PIN_CONTROLLER") != null
    }

    private fun canAutoStartScan(): Boolean {
        return !controllerPushed && !errorShown && otpType != null
    }

    private fun setLoginContextName(name: String) {
        loginContextName = name
        if (isNfcScreenShown()) {
            val nfcController = router.getControllerWithTag("NFC_SCAN_CONTROLLER") as NfcScanController
            // Only the scan screen's status text is updated; otherwise the name is kept for the
            // PIN controller created after a tag read.
            nfcController.statusText.set(name)
        }
    }

    // Shows the busy indicator of whichever screen is on top
    private fun showProgress() {
        if (isNfcScreenShown()) {
            val nfcController = router.getControllerWithTag("NFC_SCAN_CONTROLLER") as NfcScanController
            nfcController.showProgress()
        } else if (isPinScreenShown()) {
            val pinController = router.getControllerWithTag("PIN_CONTROLLER") as PinController
            pinController.showLoading()
        }
    }

    // Hides the busy indicator of whichever screen is on top
    private fun hideProgress() {
        if (isNfcScreenShown()) {
            val nfcController = router.getControllerWithTag("NFC_SCAN_CONTROLLER") as NfcScanController
            nfcController.hideProgress()
        } else if (isPinScreenShown()) {
            val pinController = router.getControllerWithTag("PIN_CONTROLLER") as PinController
            pinController.hideLoading()
        }
    }

    companion object {
        /**
         * Checked against the type returned by the server; "feitian" is the only entry.
         */
        private val SUPPORTED_OTP_TYPES = arrayOf("feitian")
        private const val TAG = "AuthenticationActivity"
    }
}
