package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.data.model.referee.RefereeInsert
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import com.torlanix.data.model.ecoupon.v2.Coupon
import com.torlanix.data.model.ecoupon.v2.CouponChannel
import com.torlanix.data.model.ecoupon.v2.CouponSort
import com.torlanix.data.model.ecoupon.v2.CouponType

/** The shop site's endpoints that its links act on. */
interface WebApiService {
    @POST("api/shops/{shopId}/referee/bind")
    suspend fun bindReferee(@Path("shopId") shopId: Int, @Body body: JsonObject): Response<RefereeInsert>

    @GET("api/shops/{shopId}/ecoupon-list")
    suspend fun getCouponList(
        @Path("shopId") shopId: Int,
        @Query("appId") appId: String,
        @Query("start") pageStart: Int,
        @Query("size") pageSize: Int,
        @Query("type") couponType: CouponType,
        @Query("locationId") locationId: Long,
        @Query("channel") channel: CouponChannel,
        @Query("categoryId") categoryId: Long,
        @Query("sort") sort: CouponSort,
    ): CouponListResponse

    @GET("api/shops/{shopId}/ecoupon-list/{couponId}/availability")
    suspend fun getCouponAvailability(@Path("shopId") shopId: Int, @Path("couponId") couponId: Long, @Query("type") couponType: CouponType): CouponAvailabilityResponse

    @GET("api/shops/{shopId}/ecoupon-points")
    suspend fun getPointExchangeCouponList(@Path("shopId") shopId: Int): CouponListResponse

    @GET("api/shops/{shopId}/member-tier")
    suspend fun getMemberTier(@Path("shopId") shopId: Int): Response<ShopMemberTier>
}

class CouponListData(val totalCount: Int?, val list: List<Coupon>?)
class CouponListResponse(val returnCode: String, val data: CouponListData?)
class CouponAvailabilityResponse(val data: Boolean?)
class MemberTierData(val MemberCardId: Long?)
/** The member's tier (member card) at the shop. */
class ShopMemberTier(val Data: MemberTierData?)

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

    private fun service() = ApiClients.retrofit().create(WebApiService::class.java)

    /** A page (from [pageStart], [pageSize] rows) of the shop's coupons that the filter's values keep. */
    suspend fun getCouponList(
        shopId: Int, appId: String, pageStart: Int, pageSize: Int, couponType: CouponType, locationId: Long,
        channel: CouponChannel, categoryId: Long, sort: CouponSort,
    ): CouponListResponse = service().getCouponList(shopId, appId, pageStart, pageSize, couponType, locationId, channel, categoryId, sort)

    /** Whether the coupon can still be collected (some are left, within its collection window). */
    suspend fun getCouponAvailability(shopId: Int, couponId: Long, couponType: CouponType): CouponAvailabilityResponse =
        service().getCouponAvailability(shopId, couponId, couponType)

    /** The shop's coupons that members exchange for points. */
    suspend fun getPointExchangeCouponList(shopId: Int): CouponListResponse = service().getPointExchangeCouponList(shopId)

    /** The logged-in member's tier. */
    suspend fun getMemberTier(shopId: Int): Response<ShopMemberTier> = service().getMemberTier(shopId)
}
