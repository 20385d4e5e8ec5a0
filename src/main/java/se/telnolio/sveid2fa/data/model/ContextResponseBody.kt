package se.telnolio.sveid2fa.data.model

import com.squareup.moshi.Json

/** Class is used as model for context responses */
data class ContextResponseBody(@Json(name = "context") val context: String = "",
                               @Json(name = "sessionid") private val sessionid: String = "",
                               @Json(name = "error") val error: Boolean = false,
                               @Json(name = "message") val message: String = "")
