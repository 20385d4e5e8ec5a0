/*
 * Builds a Retrofit instance for the app's API, with a base URL taken from a string resource and
 * an HTTP client that uses 60-second connect and read timeouts. createRetrofit asks createClient
 * for the client first; if that yields null it shows an internal-error dialog and returns null
 * instead of a Retrofit, so callers must handle a null result.
 */
package se.telnolio.sveid2fa.data.api

import android.content.Context
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.ui.dialog.AlertDialogHelper
import java.util.concurrent.TimeUnit

/** Class provides instance of Retrofit class  */
abstract class RetrofitProvider {

    /** Creates instance of Retrofit class.  */
    fun createRetrofit(context: Context): Retrofit? {
        // Scalars is added before Moshi, so String and primitive bodies are converted as plain
        // text, and only other types such as the response models go through Moshi JSON.
        val converterFactory = ScalarsConverterFactory.create()
        val moshiFactory = MoshiConverterFactory.create(Moshi.Builder().build())
        val client = createClient(context) ?: run {
            val dialog = AlertDialogHelper.showMessageDialog(context,
                    R.string.generic_error_internal_message)
            dialog.show()
            return null
        }
        return Retrofit.Builder()
                .client(client)
                .baseUrl(context.getString(R.string.app_base_url))
                .addConverterFactory(converterFactory)
                .addConverterFactory(moshiFactory)
                .build()
    }

    /** Creates the HTTP client with connect and read timeouts.  */
    private fun createClient(context: Context): OkHttpClient? {
        // The same value serves both phases, so a stalled call can wait up to 60 seconds to
        // connect and another 60 seconds for data.
        val timeout = 60L
        val unit = TimeUnit.SECONDS

        return OkHttpClient.Builder()
                .connectTimeout(timeout, unit)
                .readTimeout(timeout, unit)
                .build()
    }
}
