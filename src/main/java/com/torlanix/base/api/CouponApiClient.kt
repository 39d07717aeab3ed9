/*
 * Declares the member-coupon REST endpoints as a Retrofit interface and exposes them through
 * CouponApiClient, whose methods rebuild the service and forward their arguments. Lists of coupon
 * IDs become one comma-separated query string before the call, and getMemberCouponList drops two
 * of its parameters along the way. Each call is a suspend function that returns the parsed body
 * directly, so an HTTP failure is thrown as an exception instead of being returned. The response
 * classes have nullable fields that callers must check.
 */
package com.torlanix.base.api

import com.torlanix.data.model.ecoupon.v2.CouponChannel
import com.torlanix.data.model.ecoupon.v2.CouponDateTime
import com.torlanix.data.model.ecoupon.v2.CouponSort
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.MemberCoupon
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Both fields are nullable, so the caller must handle a missing list instead of treating it as
 * empty.
 */
class MemberCouponListData(val totalCount: Int?, val list: List<MemberCoupon>?)
/**
 * returnCode is declared non-null while data may be null, so a response can carry a code with no
 * page.
 */
class MemberCouponListResponse(val returnCode: String, val data: MemberCouponListData?)
class TransferredCouponData(val couponIdList: List<Long>?)
class TransferredCouponResponse(val data: TransferredCouponData?)
/**
 * Any of the four timestamps may be null, each on its own.
 */
class FirstDownloadData(
    val firstDownloadDateTime: CouponDateTime?,
    val startDateTime: CouponDateTime?,
    val endDateTime: CouponDateTime?,
    val takenDateTime: CouponDateTime?,
)
class FirstDownloadResponse(val returnCode: String, val message: String?, val data: FirstDownloadData?)
class MemberCouponSetupItem(val eCouponSlaveId: Long?, val usingStartDateTime: CouponDateTime?)
/**
 * The setup result is under memberCouponSetupItem, not under a data field as in the other
 * responses.
 */
class MemberCouponSetupResponse(val returnCode: String, val message: String?, val memberCouponSetupItem: MemberCouponSetupItem?)

/** The member-coupon endpoints of the coupon list (the member is the one of the member cookie). */
interface CouponApiService {
    /**
     * couponIds arrives already joined: [12, 34] is sent as couponIds=12,34, and an empty list
     * still sends the parameter with no value.
     */
    @GET("api/shops/{shopId}/member-ecoupons")
    suspend fun getMemberCouponList(
        @Path("shopId") shopCode: Int,
        @Query("appId") appId: String,
        @Query("start") pageStart: Int,
        @Query("rows") rows: Int,
        @Query("type") couponType: CouponType,
        @Query("channel") associatedChannelIds: CouponChannel,
        @Query("sort") orderBy: CouponSort,
        @Query("couponIds") couponIds: String,
    ): MemberCouponListResponse

    @GET("api/shops/{shopId}/member-ecoupons/transferred")
    suspend fun getTransferredCouponList(@Path("shopId") shopCode: Int, @Query("couponIds") couponIds: String): TransferredCouponResponse

    @FormUrlEncoded
    @POST("api/ecoupons/{couponId}/first-download")
    suspend fun firstDownloadCoupon(@Path("couponId") couponId: Long, @Field("guid") guid: String): FirstDownloadResponse

    /**
     * couponType is a plain String here, unlike the CouponType enum the list query takes.
     */
    @FormUrlEncoded
    @POST("api/ecoupons/{couponId}/setup")
    suspend fun setupMemberCoupon(
        @Path("couponId") couponId: Long,
        @Field("guid") guid: String,
        @Field("appId") appId: String,
        @Field("couponType") couponType: String,
    ): MemberCouponSetupResponse
}

/**
 * service() runs on every call, so each request uses whatever ApiClients.retrofit() returns at
 * that moment, and no proxy is cached.
 */
object CouponApiClient {
    private fun service() = ApiClients.retrofit().create(CouponApiService::class.java)

    /**
     * A page of the member's coupons of [couponType] usable in [associatedChannelIds]; [couponIdList], when not
     * empty, keeps those coupons only. [couponId] and [orderNum] narrow nothing the server knows of and are not sent.
     */
    suspend fun getMemberCouponList(
        shopCode: Int,
        appId: String,
        pageStart: Int,
        rows: Int,
        couponType: CouponType,
        couponId: Long,
        associatedChannelIds: CouponChannel,
        orderNum: Long,
        orderBy: CouponSort,
        couponIdList: List<Long> = emptyList(),
    ): MemberCouponListResponse = service().getMemberCouponList(
        shopCode, appId, pageStart, rows, couponType, associatedChannelIds, orderBy, couponIdList.joinToString(","),
    )

    /** Of [couponIdList], the coupons the member has given away to someone else. */
    suspend fun getTransferredCouponList(shopCode: Int, couponIdList: List<Long>): TransferredCouponResponse =
        service().getTransferredCouponList(shopCode, couponIdList.joinToString(","))

    /** Collects a first-download coupon for this install ([guid]). */
    suspend fun firstDownloadCoupon(couponId: Long, guid: String): FirstDownloadResponse = service().firstDownloadCoupon(couponId, guid)

    /** Collects a coupon for the member. */
    suspend fun setupMemberCoupon(couponId: Long, guid: String, appId: String, couponType: String): MemberCouponSetupResponse =
        service().setupMemberCoupon(couponId, guid, appId, couponType)
}
