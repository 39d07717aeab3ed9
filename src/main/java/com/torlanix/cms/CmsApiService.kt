package com.torlanix.cms

import com.google.gson.JsonObject
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Path

/** The shop's CMS pages: a page by its hash code (title, description, its pictures' address and its modules). */
interface CmsApiService {
    @GET("api/shops/{shopId}/cms/pages/{hashCode}")
    fun getPage(@Path("shopId") shopId: Int, @Path("hashCode") hashCode: String): Flowable<JsonObject>
}
