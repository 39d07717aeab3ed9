package com.torlanix.retrofit

import com.torlanix.data.model.NotifyMessage
import com.torlanix.data.model.shopinfo.ShopIntroduction
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The notification centre's endpoints of the shop's API. */
interface NotifyApiService {
    @GET("api/shops/{shopId}/introduction")
    fun getShopIntroduction(@Path("shopId") shopId: Int): Flowable<ShopIntroduction>

    /** [count] messages from the [start]th, newest first. */
    @GET("api/shops/{shopId}/notify-messages")
    fun getNotifyMessages(@Path("shopId") shopId: Int, @Query("start") start: Int, @Query("count") count: Int): Flowable<ArrayList<NotifyMessage>>
}
