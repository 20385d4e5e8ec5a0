/*
 * Builds platform AlertDialogs from string resource ids, either a retry prompt or a plain OK
 * message. Each function only creates and returns the dialog, and nothing appears until the caller
 * calls show() on it.
 */
package se.telnolio.sveid2fa.ui.dialog

import android.app.AlertDialog
import android.content.Context
import se.telnolio.sveid2fa.R

object AlertDialogHelper {

    fun showRetryDialog(
        context: Context,
        titleRes: Int,
        messageRes: Int,
        onRetryButtonClicked: () -> Unit,
        onCancelButtonClicked: () -> Unit
    ): AlertDialog {
        // Not cancelable, so back presses and outside taps do not dismiss it and the user must
        // leave through retry or cancel.
        return AlertDialog.Builder(context)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setCancelable(false)
            .setPositiveButton(R.string.generic_retry) { _, _ ->
                onRetryButtonClicked.invoke()
            }
            .setNegativeButton(R.string.generic_cancel) { _, _ ->
                onCancelButtonClicked.invoke()
            }
            .create()
    }
    fun showDialogWithOk(context: Context, titleRes: Int, messageRes: Int): AlertDialog {
        // With a null listener, OK only dismisses the dialog and tells the caller nothing.
        return AlertDialog.Builder(context)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setNeutralButton(R.string.generic_ok, null)
            .create()
    }
    /**
     * Like showDialogWithOk but without a title.
     */
    fun showMessageDialog(context: Context, messageRes: Int): AlertDialog {
        return AlertDialog.Builder(context)
            .setMessage(messageRes)
            .setNeutralButton(R.string.generic_ok, null)
            .create()
    }
}
