/*
 * A tag on each view records its first call, which sets visibility at once; later calls fade only
 * when the view enters or leaves VISIBLE.
 */
package se.telnolio.sveid2fa.ui.custom

import android.view.View
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.util.ViewFader

/**
 * Sets a view's visibility, fading when it changes to or from visible.
 */

object AnimatedVisibility {

    @JvmStatic
    fun setVisibilityAnimated(view: View, visibility: Int) {
        val initialized = view.getTag(R.id.visibility_is_initialized) as Boolean? ?: false
        if (initialized) {
            if (visibility == View.VISIBLE || view.visibility == View.VISIBLE) {
                if (visibility == View.VISIBLE) {
                    ViewFader.fadeIn(view)
                } else {
                    ViewFader.fadeOut(view, visibility)
                }
            } else {
                // Neither side is VISIBLE, for example GONE to INVISIBLE, so the change is applied
                // without fading.
                view.visibility = visibility
            }
        } else {
            // Alpha is set to 1 or 0 to match the target before any fade has run.
            view.alpha = if (visibility == View.VISIBLE) 1f else 0f
            view.visibility = visibility
            view.setTag(R.id.visibility_is_initialized, true)
        }
    }

}
