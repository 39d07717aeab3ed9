package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.IdManager
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Query

/** The member session endpoints of the shop's login service; a session belongs to this device's GUID. */
interface LoginApiService {
    @POST("api/session/keep-alive")
    suspend fun keepAlive(@Query("guid") guid: String): Response<JsonObject>

    @POST("api/session/end")
    suspend fun endSession(@Query("guid") guid: String): Response<JsonObject>
}

object LoginApiClient {
    private fun service() = ApiClients.retrofit().create(LoginApiService::class.java)

    /** Tells the server that the member is still here, so that the session does not time out. */
    suspend fun keepAlive(): Response<*>? = service().keepAlive(IdManager().getGuid())

    /** Ends the member's session on the server (at logout). */
    suspend fun endSession(): Response<*>? = service().endSession(IdManager().getGuid())
}
