/*
 * Runs the OTP validation request in the current coroutine, then launches at most one callback,
 * onSuccess or onError, on the UI context with the repository's error handler. When repository.api
 * is null, no callback runs and the caller gets no result.
 */
package se.telnolio.sveid2fa.data.api

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import se.telnolio.sveid2fa.data.model.ValidateResponseBody

/** Validates the OTP code in the background and reports the result on the UI context. */
internal class ValidateCoroutine(private val repository: OtpRepository,
                                 private val pin: String,
                                 private val otp: String,
                                 private val onSuccess: (response: ValidateResponseBody) -> Unit,
                                 private val onError: (message: String) -> Unit) {

    /**
     * execute() blocks the thread this runs on until a response or a timeout arrives; scope is
     * used only to launch the callbacks.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            repository.api?.let { api ->
                val response = api.validate(pin, otp, repository.token).execute()
                val body = response.body()
                // A successful HTTP status alone is not enough: a body with error set to true is
                // sent to onError.
                if (response.isSuccessful && body != null && !body.error) {
                    scope.launch(repository.errorHandler + UI) {
                        onSuccess(body)
                    }
                } else {
                    // Prefer the server's message, fall back to the HTTP status message
                    val errorMessage = body?.message ?: response.message()
                    scope.launch(repository.errorHandler + UI) {
                        onError(errorMessage)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the request, such as a timeout or a JSON parse failure, is
            // reported through onError with its localized message.
            scope.launch(repository.errorHandler + UI) {
                onError(e.localizedMessage)
            }
        }
    }
}
