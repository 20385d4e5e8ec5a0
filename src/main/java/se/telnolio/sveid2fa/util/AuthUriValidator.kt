/*
 * Accepts a URI only when it is non-null and has non-empty token, returnurl and authenticate query
 * parameters; a missing or empty one gives false.
 */
package se.telnolio.sveid2fa.util

import android.net.Uri

object AuthUriValidator {

    fun isValidAuthUri(uri: Uri?): Boolean = when {
        uri == null -> false
        uri.getQueryParameter("token")?.isNotEmpty() == true
                && uri.getQueryParameter("returnurl")?.isNotEmpty() == true
                && uri.getQueryParameter("authenticate")?.isNotEmpty() == true -> true
        else -> false
    }

}
