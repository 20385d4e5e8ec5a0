/*
 * Base activity where each subclass decides whether the home menu is inflated, whether the up
 * button is enabled, and what Help does. Call setupToolbar once the support action bar exists: it
 * applies the up setting and invalidates the menu so onCreateOptionsMenu runs again.
 */
package se.telnolio.sveid2fa.ui.base

import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import se.telnolio.sveid2fa.R

abstract class BaseActivity : AppCompatActivity() {

    abstract fun shouldShowHomeMenu(): Boolean

    abstract fun isHomeUpEnabled(): Boolean

    abstract fun onHelpSelected()

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val shouldShowHomeMenu = shouldShowHomeMenu()

        if (shouldShowHomeMenu) {
            menuInflater.inflate(R.menu.home_menu, menu)
        }

        // Returning false tells Android not to display the menu at all.
        return shouldShowHomeMenu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home (up) button behaves like the back button.
                onBackPressed()
                return true
            }

            R.id.menu_item_help -> {
                onHelpSelected()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }

    }

    fun setupToolbar() {
        val actionBar = supportActionBar
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeUpEnabled())
            actionBar.setHomeButtonEnabled(isHomeUpEnabled())
        }
        // Rebuilding the menu makes a changed shouldShowHomeMenu result take effect.
        invalidateOptionsMenu()
    }
}
