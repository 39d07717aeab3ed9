package com.torlanix.retrofit

import com.apollographql.apollo.api.ApolloResponse
import com.google.gson.JsonObject
import com.torlanix.base.api.ApiClients
import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.data.model.NotifyMessage
import com.torlanix.data.model.referee.RefereeEmployeeList
import com.torlanix.data.model.referee.RefereeInsert
import com.torlanix.data.model.referee.RefereeLocationList
import com.torlanix.data.model.shopinfo.ShopIntroduction
import com.torlanix.graphql.api.FavoriteListQuery
import com.torlanix.graphql.api.HotSaleRankingListQuery
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The referee endpoints of the shop's API. */
interface RefereeApiService {
    @GET("api/shops/{shopId}/referee/locations")
    fun getLocations(@Path("shopId") shopId: Int): Flowable<RefereeLocationList>

    @GET("api/shops/{shopId}/referee/locations/{locationId}/employees")
    fun getEmployees(@Path("shopId") shopId: Int, @Path("locationId") locationId: Int): Flowable<RefereeEmployeeList>

    @POST("api/shops/{shopId}/referee/insert")
    fun insert(@Path("shopId") shopId: Int, @Body body: JsonObject): Flowable<RefereeInsert>
}

/** The shop's API calls that screens subscribe to as Rx streams (answers on the main thread). */
object TorlaNixApiClient {
    fun getHotSaleRankingList(query: HotSaleRankingListQuery): Flowable<ApolloResponse<HotSaleRankingListQuery.Data>> =
        Flowable.fromCallable { runBlocking { GraphQLApiClient.executeQuery(query) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** The logged-in member's favourite sale pages (GraphQL FavoriteList). */
    fun getFavoriteList(shopId: Int): Flowable<ApolloResponse<FavoriteListQuery.Data>> =
        Flowable.fromCallable { runBlocking { GraphQLApiClient.executeQuery(FavoriteListQuery(shopId)) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    private fun service() = ApiClients.retrofit().create(RefereeApiService::class.java)

    @JvmStatic
    fun getRefereeLocationList(shopId: Int): Flowable<RefereeLocationList> =
        service().getLocations(shopId).observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun getRefereeEmployeeList(shopId: Int, locationId: Int): Flowable<RefereeEmployeeList> =
        service().getEmployees(shopId, locationId).observeOn(AndroidSchedulers.mainThread())

    /**
     * Binds this device ([guid]) to store [locationId] ([employeeId] there, null for the store itself);
     * [needLogin]: the binding applies to the member who logs in next on this device.
     */
    @JvmStatic
    fun insertReferee(guid: String, shopId: Int, locationId: Int, employeeId: Int?, needLogin: Boolean): Flowable<RefereeInsert> {
        val body = JsonObject().apply {
            addProperty("Guid", guid)
            addProperty("LocationId", locationId)
            addProperty("EmployeeId", employeeId)
            addProperty("NeedLogin", needLogin)
        }
        return service().insert(shopId, body).observeOn(AndroidSchedulers.mainThread())
    }

    private fun notifyService() = ApiClients.retrofit().create(NotifyApiService::class.java)

    /** The shop's introduction (its note is the notification centre's store announcement). */
    @JvmStatic
    fun getShopIntroduction(shopId: Int): Flowable<ShopIntroduction> =
        notifyService().getShopIntroduction(shopId).observeOn(AndroidSchedulers.mainThread())

    /** The notification centre's messages, [count] from the [start]th, newest first. */
    @JvmStatic
    fun getNotifyMessages(shopId: Int, start: Int, count: Int): Flowable<ArrayList<NotifyMessage>> =
        notifyService().getNotifyMessages(shopId, start, count).observeOn(AndroidSchedulers.mainThread())
}
