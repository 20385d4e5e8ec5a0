/*
 * Declares callback-based asynchronous calls for validating a PIN with a one-time code and for
 * fetching the OTP type and context, each returning a coroutine Job.
 */
package se.telnolio.sveid2fa.data.api

import kotlinx.coroutines.experimental.Job

import se.telnolio.sveid2fa.data.model.ContextResponseBody
import se.telnolio.sveid2fa.data.model.OtpTypeResponseBody
import se.telnolio.sveid2fa.data.model.ValidateResponseBody

interface SveIdDeferredApi {

    /**
     * Results come back through onSuccess or onError, never as a return value. Errors arrive only
     * as a String.
     */
    fun validateAsync(pin: String, otp: String, onSuccess: (ValidateResponseBody) -> Unit, onError: (String) -> Unit): Job

    fun requestOtpTypeAsync(onSuccess: (OtpTypeResponseBody) -> Unit, onError: (String) -> Unit): Job

    fun requestContextAsync(onSuccess: (ContextResponseBody) -> Unit, onError: (String) -> Unit): Job
}
