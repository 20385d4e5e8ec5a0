/*
 * Wraps the SveId Retrofit API so each request runs off the UI thread and reports back on it.
 * Every request method launches a coroutine that blocks on a synchronous call carrying the token,
 * then launches a second coroutine on UI to pass the caller's callbacks either the body or an
 * error message. Both coroutines carry errorHandler, so an exception thrown from a callback is
 * rethrown instead of being dropped.
 */
package se.telnolio.sveid2fa.data.api

import android.content.Context
import kotlin.coroutines.experimental.AbstractCoroutineContextElement
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CoroutineExceptionHandler
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import se.telnolio.sveid2fa.data.model.ContextResponseBody
import se.telnolio.sveid2fa.data.model.OtpTypeResponseBody
import se.telnolio.sveid2fa.data.model.ValidateResponseBody
import se.telnolio.sveid2fa.data.network.SveIdApi

class OtpRepository(private val context: Context, val token: String) : RetrofitProvider(), SveIdDeferredApi {

    /**
     * Registered under the standard handler key, so it replaces the default handler in any context
     * it is added to.
     */
    internal val errorHandler: CoroutineExceptionHandler = ErrorHandler(CoroutineExceptionHandler.Key)
    /**
     * Null when createRetrofit yields null; the request methods then skip the call, and neither
     * callback runs.
     */
    internal var api: SveIdApi? = createRetrofit(context)?.create(SveIdApi::class.java)

    // Rethrows every exception left uncaught by a coroutine
    private class ErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            throw exception
        }
    }

    override fun requestOtpTypeAsync(onRequestSuccess: (body: OtpTypeResponseBody) -> Unit, onRequestFailure: (message: String) -> Unit): Job = launch(errorHandler) {
        try {
            api?.let {
                val response = it.otpType(token).execute()
                val body: OtpTypeResponseBody? = response.body()
                // Success needs all three: a successful HTTP status, a parsed body, and error
                // false in that body. A 200 whose body has error true goes to onRequestFailure.
                if (response.isSuccessful && body != null && !body.error) {
                    launch(errorHandler + UI) { onRequestSuccess(body) }
                } else {
                    // The body's message comes first; with no body, for example on a 500, the HTTP
                    // reason phrase is used.
                    val errorMessage = body?.message ?: response.message()
                    launch(errorHandler + UI) { onRequestFailure(errorMessage) }
                }
            }
        } catch (e: Exception) {
            // Catches failures of the network call itself, such as an IOException from execute.
            launch(errorHandler + UI) { onRequestFailure(e.localizedMessage) }
        }
    }

    override fun requestContextAsync(onRequestSuccess: (body: ContextResponseBody) -> Unit, onRequestFailure: (message: String) -> Unit): Job {
        return launch(errorHandler) {
            try {
                api?.let {
                    val response = it.context(token).execute()
                    val body: ContextResponseBody? = response.body()

                    if (response.isSuccessful && body != null && !body.error) {
                        launch(errorHandler + UI) { onRequestSuccess(body) }
                    } else {
                        val errorMessage = body?.message ?: response.message()
                        launch(errorHandler + UI) { onRequestFailure(errorMessage) }
                    }
                }
            } catch (e: Exception) {
                launch(errorHandler + UI) { onRequestFailure(e.localizedMessage) }
            }
        }
    }

    override fun validateAsync(pin: String, otp: String, onRequestSuccess: (body: ValidateResponseBody) -> Unit, onRequestFailure: (message: String) -> Unit): Job {
        // Passes this coroutine's scope to a ValidateCoroutine built with the repository, pin, otp
        // and both callbacks.
        return launch(errorHandler) { ValidateCoroutine(this@OtpRepository, pin, otp, onRequestSuccess, onRequestFailure)(this) }
    }

}
