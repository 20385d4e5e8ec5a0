package se.telnolio.sveid2fa.data.model

import com.squareup.moshi.Json

/** Class is used as model for OTP type responses */
data class OtpTypeResponseBody(@Json(name = "error") val error: Boolean = false,
                               @Json(name = "message") val message: String = "",
                               @Json(name = "type") val type: String = "")
