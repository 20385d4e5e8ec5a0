package se.telnolio.sveid2fa.util

import android.view.View

/**
 * Fades views in and out.
 */
object ViewFader {

    fun fadeIn(view: View) {
        // Cancels a fade-out still pending, so that its end action doesn't hide the view again
        view.animate().cancel()
        // Made visible first, or a gone view would animate its alpha without being seen.
        view.visibility = View.VISIBLE
        // Fades from the current alpha, so a view caught halfway through a fade-out goes on from
        // there.
        view.animate().alpha(1f)
    }

    // The view takes the given visibility once it has faded out
    fun fadeOut(view: View, visibility: Int) {
        // The visibility changes only when the fade ends; a cancelled fade never runs the end
        // action.
        view.animate().alpha(0f).withEndAction { view.visibility = visibility }
    }

    fun show(view: View) {
        fadeIn(view)
    }

    fun hide(view: View) {
        fadeOut(view, View.GONE)
    }
}
