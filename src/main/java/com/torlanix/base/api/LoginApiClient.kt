package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.IdManager
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The member session endpoints of the shop's login service; a session belongs to this device's GUID. */
interface LoginApiService {
    @POST("api/session/keep-alive")
    suspend fun keepAlive(@Query("guid") guid: String): Response<JsonObject>

    @POST("api/session/end")
    suspend fun endSession(@Query("guid") guid: String): Response<JsonObject>
}

/**
 * The phone login endpoints: the server sends an SMS code to a phone (again, or by a voice call) and checks the code
 * typed back; a right code logs the member in (the member cookie) or binds the phone to the logged-in member.
 * Answers carry a ReturnCode (API0001 done, API0002 refused, API0003 over the limit or expired) and a Message.
 */
interface LoginSmsApiService {
    @POST("api/shops/{shopId}/login/sms/send")
    fun sendCode(@Path("shopId") shopId: Int, @Body body: JsonObject): Single<JsonObject>

    @POST("api/shops/{shopId}/login/sms/resend")
    fun resendCode(@Path("shopId") shopId: Int, @Body body: JsonObject): Single<JsonObject>

    @POST("api/shops/{shopId}/login/sms/verify")
    fun verifyCode(@Path("shopId") shopId: Int, @Body body: JsonObject): Single<JsonObject>

    @POST("api/shops/{shopId}/members/password")
    fun setPassword(@Path("shopId") shopId: Int, @Body body: JsonObject): Single<JsonObject>
}

object LoginApiClient {
    /** The phone login endpoints (see [LoginSmsApiService]). */
    fun sms(): LoginSmsApiService = ApiClients.retrofit().create(LoginSmsApiService::class.java)

    private fun service() = ApiClients.retrofit().create(LoginApiService::class.java)

    /** Tells the server that the member is still here, so that the session does not time out. */
    suspend fun keepAlive(): Response<*>? = service().keepAlive(IdManager().getGuid())

    /** Ends the member's session on the server (at logout). */
    suspend fun endSession(): Response<*>? = service().endSession(IdManager().getGuid())
}
