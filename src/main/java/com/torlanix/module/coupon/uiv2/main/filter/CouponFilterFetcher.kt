package com.torlanix.module.coupon.uiv2.main.filter

import com.torlanix.base.api.ApiClients
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.module.coupon.uiv2.main.filter.data.CouponFilterOption
import com.torlanix.module.coupon.uiv2.main.filter.data.SelectedCouponFilter
import com.torlanix.module.coupon.uiv2.util.errorhandler.FailableResult
import retrofit2.http.GET
import retrofit2.http.Path

class CouponFilterData(val couponTypes: List<CouponType>?)
class CouponFilterResponse(val data: CouponFilterData?)

interface CouponFilterService {
    @GET("api/shops/{shopId}/ecoupon-filters")
    suspend fun getCouponFilters(@Path("shopId") shopId: Int): CouponFilterResponse
}

/** The filter choices of [shopCode]'s coupon list: the coupon types it has coupons of. */
class CouponFilterFetcher(private val shopCode: Int) {
    /** The options and the selection ([selectedFilterValue], or the first option's type when its type is not offered). */
    class CouponFilterFetcherResult(val options: List<CouponFilterOption>, val selected: SelectedCouponFilter)

    /** A failed fetch offers the current selection alone, with the failure in errors. */
    suspend fun fetch(selectedFilterValue: SelectedCouponFilter): FailableResult<CouponFilterFetcherResult> = try {
        val types = ApiClients.retrofit().create(CouponFilterService::class.java).getCouponFilters(shopCode).data?.couponTypes.orEmpty()
        val options = types.map(::CouponFilterOption)
        val selected = if (types.isEmpty() || selectedFilterValue.couponType in types) selectedFilterValue
        else selectedFilterValue.copy(couponType = types.first())
        FailableResult(CouponFilterFetcherResult(options, selected), emptyList())
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        FailableResult(CouponFilterFetcherResult(listOf(CouponFilterOption(selectedFilterValue.couponType)), selectedFilterValue), listOf(e))
    }
}
