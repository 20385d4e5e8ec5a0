package se.telnolio.sveid2fa.data.model

import com.squareup.moshi.Json

/** Class is used as model for validate responses */
data class ValidateResponseBody(@Json(name = "sessionid") private val sessionid: String = "",
                                @Json(name = "error") val error: Boolean = false,
                                @Json(name = "message") val message: String = "",
                                @Json(name = "status") val status: Boolean = false)
