/*
 * Defines a Retrofit interface whose three calls each send a multipart POST to the same relative
 * path with an XMLHttpRequest header and the session id. Each also sends a boolean flag part, true
 * by default, and returns an unexecuted Call.
 */
package se.telnolio.sveid2fa.data.network

import retrofit2.Call
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import se.telnolio.sveid2fa.data.model.ContextResponseBody
import se.telnolio.sveid2fa.data.model.OtpTypeResponseBody
import se.telnolio.sveid2fa.data.model.ValidateResponseBody

interface SveIdApi {

    /**
     * Sends pin and otp with the session id; the flag defaults to true.
     */
    @Multipart
    @Headers("X-Requested-With:xmlhttprequest")
    @POST("?fc=4443")
    fun validate(@Part("pin") pin: String,
                 @Part("otp") otp: String,
                 @Part("sessionid") sessionId: String,
                 @Part("validate") validate: Boolean = true): Call<ValidateResponseBody>

    /**
     * Differs from the other two calls only by part names and response type.
     */
    @Multipart
    @Headers("X-Requested-With:xmlhttprequest")
    @POST("?fc=4443")
    fun otpType(@Part("sessionid") sessionId: String,
                @Part("otptype") otpType: Boolean = true): Call<OtpTypeResponseBody>

    @Multipart
    @Headers("X-Requested-With:xmlhttprequest")
    @POST("?fc=4443")
    fun context(@Part("sessionid") sessionId: String,
                @Part("context") context: Boolean = true): Call<ContextResponseBody>
}
