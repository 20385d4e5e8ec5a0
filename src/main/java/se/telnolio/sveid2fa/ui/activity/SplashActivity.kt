/*
 * Shows a splash layout for one second and then finishes. For ACTION_VIEW intents it next opens
 * AuthenticationActivity with the launching intent's data; otherwise it opens InformationActivity.
 * The delayed work runs as a coroutine Job kept in splashJob so it can be cancelled.
 */
package se.telnolio.sveid2fa.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import se.telnolio.sveid2fa.R
import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity() {
    private var splashJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (Intent.ACTION_VIEW == intent.action) {
            splashJob = launch {
                delay(1000, TimeUnit.MILLISECONDS)
                val authenticationIntent = Intent(this@SplashActivity, AuthenticationActivity::class.java)
                // This forwards the launching URI so the authentication screen receives it.
                authenticationIntent.data = getIntent().data
                startActivity(authenticationIntent)
                finish()
            }
        } else {
            splashJob = launch {
                delay(1000, TimeUnit.MILLISECONDS)
                val informationIntent = Intent(this@SplashActivity, InformationActivity::class.java)
                startActivity(informationIntent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops the pending navigation if the splash is destroyed before the second has
        // passed, for example when the user backs out.
        splashJob?.cancel()
        super.onDestroy()
    }
}
