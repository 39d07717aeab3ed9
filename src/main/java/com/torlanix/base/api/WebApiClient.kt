package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.data.model.referee.RefereeInsert
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The shop site's endpoints that its links act on. */
interface WebApiService {
    @POST("api/shops/{shopId}/referee/bind")
    suspend fun bindReferee(@Path("shopId") shopId: Int, @Body body: JsonObject): Response<RefereeInsert>
}

object WebApiClient {
    /**
     * Binds this device ([guid]) to the referee of a shared link: the store [locationId] (-1: none) and the
     * [employeeId] there (null: the store itself). [isFromLink] tells the server the binding came from a link.
     */
    suspend fun bindReferee(
        guid: String?,
        shopId: Int,
        locationId: Int,
        employeeId: Int?,
        isFromLink: Boolean,
        action: String,
    ): Response<RefereeInsert>? {
        val body = JsonObject().apply {
            addProperty("Guid", guid)
            addProperty("LocationId", locationId)
            addProperty("EmployeeId", employeeId)
            addProperty("IsFromLink", isFromLink)
            addProperty("Action", action)
        }
        return ApiClients.retrofit().create(WebApiService::class.java).bindReferee(shopId, body)
    }
}
