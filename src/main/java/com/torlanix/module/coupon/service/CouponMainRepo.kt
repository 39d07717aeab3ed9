package com.torlanix.module.coupon.service

import com.google.gson.JsonObject
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.CouponType
import com.torlanix.base.config.NyConfigV2
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.ecoupon.ECouponDetail
import com.torlanix.data.model.ecoupon.ECouponMemberECouponStatusList
import com.torlanix.data.model.ecoupon.MemberCouponSetupReturnData
import com.torlanix.data.model.newo2o.LocationListDataList
import com.torlanix.data.model.newo2o.RefundECouponExchangePointEnabled
import com.torlanix.module.coupon.model.CouponExchangePoint
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The shop's coupon endpoints; the member is the one of the member cookie. Answers of actions carry a ReturnCode
 * (API0001 done) and a Message.
 */
interface CouponApiService {
    @GET("api/shops/{shopId}/ecoupons/{couponId}")
    fun getDetail(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long): Single<JsonObject>

    @GET("api/shops/{shopId}/ecoupons/{couponId}/member-status")
    fun getMemberStatus(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long, @Query("slaveId") slaveId: Long, @Query("type") type: String): Single<ECouponMemberECouponStatusList>

    @GET("api/shops/{shopId}/ecoupons/settings")
    fun getSettings(@Path("shopId") shopId: Int): Single<JsonObject>

    @GET("api/shops/{shopId}/ecoupons/locations")
    fun getLocations(@Path("shopId") shopId: Int, @Query("ids") ids: String): Single<List<LocationListDataList>>

    @GET("api/shops/{shopId}/ecoupons/{couponId}/pair")
    fun getPair(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long): Single<JsonObject>

    @POST("api/shops/{shopId}/ecoupons/{couponId}/collect")
    fun collect(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long, @Query("type") type: String): Flowable<JsonObject>

    @POST("api/shops/{shopId}/ecoupons/{couponId}/exchange")
    fun exchange(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long, @Body body: JsonObject): Flowable<JsonObject>

    @POST("api/shops/{shopId}/ecoupons/exchanges/{recordId}/refund")
    fun refund(@Path("shopId") shopId: Int, @Path("recordId") recordId: Long): Single<JsonObject>

    @GET("api/shops/{shopId}/ecoupons/{couponId}/categories")
    fun getCategories(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long): Single<List<Category>>

    @GET("api/shops/{shopId}/ecoupons/{couponId}/salepages")
    fun getSalePages(
        @Path("shopId") shopId: Int,
        @Path("couponId") couponId: Long,
        @Query("categoryId") categoryId: Int,
        @Query("start") start: Int,
        @Query("count") count: Int,
    ): Single<CouponSalePages>

    @FormUrlEncoded
    @POST("api/ecoupons/{couponId}/first-download")
    fun firstDownload(@Path("couponId") couponId: Long, @Field("guid") guid: String): Flowable<JsonObject>

    @POST("api/shops/{shopId}/ecoupons/{couponId}/use")
    fun use(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long, @Query("locationId") locationId: Int?): Single<JsonObject>
}

/** One page ([Items]) of a coupon's sale pages, of [TotalCount] in all. */
class CouponSalePages(val TotalCount: Int, val Items: List<SalePage>)

/** The coupon screens' data, delivered on the main thread. */
class CouponMainRepo {
    private val shopId get() = NyConfigV2.getShopId()
    private fun api() = ApiClients.retrofit().create(CouponApiService::class.java)

    private fun JsonObject.isDone() = get("ReturnCode")?.asString == "API0001"
    private fun JsonObject.message() = get("Message")?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    /** The coupon; a coupon the shop does not have is [GetCouponDetailException.ErrorCode.EMPTY]. */
    fun getECouponDetail(couponId: Long, slaveId: Long): Single<ECouponDetail> = api().getDetail(shopId, couponId).map {
        when {
            it.isDone() -> com.google.gson.Gson().fromJson(it.get("Data"), ECouponDetail::class.java)
            it.get("ReturnCode")?.asString == "API0002" -> throw GetCouponDetailException(GetCouponDetailException.ErrorCode.EMPTY, it.message())
            else -> throw GetCouponDetailException(GetCouponDetailException.ErrorCode.MESSAGE, it.message())
        }
    }.observeOn(AndroidSchedulers.mainThread())

    fun getMemberECouponStatusList(couponId: Long, slaveId: Long, type: CouponType): Single<ECouponMemberECouponStatusList> =
        api().getMemberStatus(shopId, couponId, slaveId, type.name).observeOn(AndroidSchedulers.mainThread())

    /** The shop's price of a point (what a point is worth). */
    fun getRetailPrice(shopId: Int): Single<BigDecimal> =
        api().getSettings(shopId).map { it.get("PointRetailPrice").asBigDecimal }.observeOn(AndroidSchedulers.mainThread())

    fun getRefundECouponExchangePointEnabled(shopId: Int): Single<RefundECouponExchangePointEnabled> =
        api().getSettings(shopId).map { RefundECouponExchangePointEnabled().apply { Enable = it.get("RefundExchangePointEnabled").asBoolean } }
            .observeOn(AndroidSchedulers.mainThread())

    /** The shops that take the shop's coupons. */
    fun getECouponSetShopList(): Single<List<String>> =
        api().getSettings(shopId).map { settings -> settings.getAsJsonArray("SetShops").map { it.asString } }.observeOn(AndroidSchedulers.mainThread())

    /** The sale page of a sale-page coupon, by its code (the sale page's id). */
    fun getSalePageId(salePageId: Int): Single<String> = Single.just(salePageId.toString())

    fun getLocationList(locationIds: List<Int>): Single<List<LocationListDataList>> =
        api().getLocations(shopId, locationIds.joinToString(",")).observeOn(AndroidSchedulers.mainThread())

    /** The coupon center's pair of a normal coupon (its two titles). */
    fun getCouponPair(couponId: Long): Single<kotlin.Pair<String, String>> =
        api().getPair(shopId, couponId).map { it.get("First").asString to it.get("Second").asString }.observeOn(AndroidSchedulers.mainThread())

    /** Collects the coupon for the member; a refusal is a [CollectCouponException] with the server's reason. */
    fun setupMemberCoupon(couponId: Long, type: String): Flowable<MemberCouponSetupReturnData> = api().collect(shopId, couponId, type).map {
        if (it.isDone()) MemberCouponSetupReturnData(it.message()) else throw CollectCouponException(it.message())
    }.observeOn(AndroidSchedulers.mainThread())

    /**
     * Collects a first-download coupon for this install ([guid]): a refusal is a [CollectCouponException], with
     * the install's dates when it is outside the gift's window (API0003) or had the gift already (API2001).
     */
    fun firstDownloadCoupon(couponId: Long, guid: String): Flowable<MemberCouponSetupReturnData> = api().firstDownload(couponId, guid).map {
        val code = it.get("returnCode")?.asString
        val message = it.get("message")?.takeIf { m -> !m.isJsonNull }?.asString.orEmpty()
        val type = when (code) {
            "API0001" -> return@map MemberCouponSetupReturnData(message)
            "API0003" -> CollectCouponException.ErrorType.FIRST_DOWNLOAD_INVALID
            "API2001" -> CollectCouponException.ErrorType.FIRST_DOWNLOAD_ALREADY_COLLECTED
            else -> CollectCouponException.ErrorType.FAIL
        }
        val dates = it.getAsJsonObject("data")
        fun time(name: String) = dates?.getAsJsonObject(name)?.get("timeLong")?.takeIf { t -> !t.isJsonNull }?.asLong ?: 0L
        throw CollectCouponException(message, type, CollectCouponException.FirstDownloadData(time("firstDownloadDateTime"), time("startDateTime"), time("endDateTime"), time("takenDateTime")))
    }.observeOn(AndroidSchedulers.mainThread())

    /** The categories of the coupon's products, each with how many of them it holds. */
    fun getCouponCategories(couponId: Long): Single<List<Category>> = api().getCategories(shopId, couponId).observeOn(AndroidSchedulers.mainThread())

    /** [count] of the coupon's products of [categoryId] (0: all) from [start]. */
    fun getCouponSalePages(couponId: Long, categoryId: Int, start: Int, count: Int): Single<CouponSalePages> =
        api().getSalePages(shopId, couponId, categoryId, start, count).observeOn(AndroidSchedulers.mainThread())

    /** Uses the member's coupon in a store ([locationId], null: any), as its staff watch. */
    fun useCoupon(couponId: Long, locationId: Int?): Completable = api().use(shopId, couponId, locationId).flatMapCompletable {
        if (it.isDone()) Completable.complete() else Completable.error(IllegalStateException(it.message()))
    }.observeOn(AndroidSchedulers.mainThread())

    /** Exchanges the member's points for the coupon, used [channel] (at the location when offline). */
    fun exchangePointCoupon(couponId: Long, locationId: Int?, locationCode: String?, supplierCsno: String?, channel: String?): Flowable<CouponExchangePoint> {
        val body = JsonObject().apply {
            addProperty("LocationId", locationId)
            addProperty("LocationCode", locationCode)
            addProperty("SupplierCsno", supplierCsno)
            addProperty("Channel", channel)
        }
        return api().exchange(shopId, couponId, body).map {
            if (!it.isDone()) throw ExchangeCouponException(it.message())
            com.google.gson.Gson().fromJson(it.get("Data"), CouponExchangePoint::class.java)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /** Gives back the points of exchange [recordId] (the coupon goes back). */
    fun refundECouponExchangePoint(recordId: Long): Completable = api().refund(shopId, recordId).flatMapCompletable {
        if (it.isDone()) Completable.complete() else Completable.error(ExchangeCouponException(it.message()))
    }.observeOn(AndroidSchedulers.mainThread())
}
