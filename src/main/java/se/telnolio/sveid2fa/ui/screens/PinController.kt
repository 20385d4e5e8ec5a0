/*
 * Runs the PIN entry screen. The digit, delete and clear buttons edit the PIN field. Submit hands
 * the text to the hosting AuthenticationActivity for validation, along with a callback that shows
 * the wrong-PIN error. During validation a progress indicator fades in and the loading flag is
 * set; a back press then only cancels loading. Every edit removes any error that is showing.
 */
package se.telnolio.sveid2fa.ui.screens

import android.databinding.ObservableField
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.about.PinBinding
import se.telnolio.sveid2fa.ui.activity.AuthenticationActivity
import se.telnolio.sveid2fa.ui.base.BaseBindingController
import se.telnolio.sveid2fa.util.ViewFader

class PinController(loginContextNameValue: String): BaseBindingController<PinBinding>() {

    companion object {
        const val LOGIN_CONTEXT_NAME_EXTRA = "login_context_name"
    }

    /**
     * Used when the screen is restored: reads the name that init saved, or an empty string if it
     * is absent.
     */
    constructor(bundle: Bundle): this(
        bundle.getString(LOGIN_CONTEXT_NAME_EXTRA, "")
    )

    init {
        // Kept in the arguments, which the bundle constructor reads when the screen is restored
        args.putString(LOGIN_CONTEXT_NAME_EXTRA, loginContextNameValue)
    }

    private var loading: Boolean = false
    val loginContextName = ObservableField<String>(loginContextNameValue)
    val isLoading: Boolean
        get() = loading

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflateView(inflater, container, R.layout.controller_pin)
    }

    /**
     * Consumes the back press only while loading, hiding the indicator; otherwise false lets the
     * press go on.
     */
    override fun handleBack(): Boolean {
        if (loading) {
            setLoading(false)
            return true
        }
        return false
    }

    fun onDigitClicked(v: View) {
        // Appends the pressed button's label, so each digit button's text must be exactly its
        // digit.
        binding.pinDisplay.append((v as Button).text)
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        clearError()
    }

    fun onDeleteClicked(v: View) {
        val text = binding.pinDisplay.text
        // Without this guard an empty field would give a start index of -1. With "123", the range
        // 2 to 3 removes the "3".
        if (text.isNotEmpty()) {
            binding.pinDisplay.editableText.delete(text.length - 1, text.length)
        }
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        clearError()
    }

    /**
     * Returning true marks the click as handled.
     */
    fun onClearClicked(v: View): Boolean {
        binding.pinDisplay.text.clear()
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        clearError()
        return true
    }

    fun onSubmitClicked(v: View) {
        val pin = binding.pinDisplay.text
        // An empty PIN is ignored: no feedback and no loading.
        if (pin.isEmpty()) return
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        setLoading(true)
        (activity as AuthenticationActivity).validatePin(binding.pinDisplay.text.toString(),
            { this.showWrongPin() })
    }

    /**
     * Ends loading, puts the warning on the layout and empties the field for the next attempt.
     */
    private fun showWrongPin() {
        setLoading(false)
        binding.pinDisplayLayout.isErrorEnabled = true
        binding.pinDisplayLayout.error = view?.context?.getString(R.string.pin_wrong_pin_warning)
        binding.pinDisplay.text.clear()
        view?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    private fun clearError() {
        binding.pinDisplayLayout.isErrorEnabled = false
        binding.pinDisplayLayout.error = null
    }

    fun showLoading() {
        setLoading(true)
    }

    fun hideLoading() {
        setLoading(false)
    }

    fun setLoading(show: Boolean) {
        if (show) {
            ViewFader.show(binding.progressIndicator)
        } else {
            ViewFader.hide(binding.progressIndicator)
        }
        // Set after the fade starts, so isLoading and handleBack follow the indicator's requested
        // state.
        loading = show
    }

}
