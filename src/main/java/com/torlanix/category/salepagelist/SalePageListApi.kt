package com.torlanix.category.salepagelist

import android.os.Parcelable
import com.torlanix.base.api.ApiClients
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.layout.LayoutTemplateData
import io.reactivex.Flowable
import kotlinx.parcelize.Parcelize
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** A shop category as the server sends it, with its sub-categories, its siblings and the whole tree. */
class ShopCategory(
    val Id: Int = 0,
    val Name: String = "",
    val ParentId: Int? = null,
    val ListMode: String = "",
    val Display: String = "",
    val Header: LayoutTemplateData? = null,
    val Promotions: List<ShopCategoryPromotion> = emptyList(),
    val SubCategories: List<ShopCategory> = emptyList(),
    val Siblings: List<ShopCategory> = emptyList(),
    val Tree: List<ShopCategory> = emptyList(),
)

/**
 * One sale page of a list (Parcelable: the product page's add-ons travel in its arguments); [IsRestricted]: age-restricted
 * goods, which a visitor confirms before its page opens.
 */
@Parcelize
class SalePageItem(val Id: Int = 0, val Title: String = "", val Price: Double = 0.0, val SoldQty: Int = 0, val IsRestricted: Boolean = false) : Parcelable

/** One page of a list: [Items] from the asked start, of [TotalCount] in all; [Tags] the list's filterable tags. */
class SalePageListResult(val TotalCount: Int = 0, val Tags: List<String> = emptyList(), val Items: List<SalePageItem> = emptyList())

/** Recommended sale pages with their title. */
class RecommendResult(val Title: String = "", val Items: List<SalePageItem> = emptyList())

interface SalePageListApiService {
    @GET("api/shops/{shopId}/categories/{categoryId}")
    fun getCategory(@Path("shopId") shopId: Int, @Path("categoryId") categoryId: Int): Flowable<ShopCategory>

    @GET("api/shops/{shopId}/categories/{categoryId}/salepages")
    fun getSalePages(
        @Path("shopId") shopId: Int,
        @Path("categoryId") categoryId: Int,
        @Query("orderBy") orderBy: String,
        @Query("startIndex") startIndex: Int,
        @Query("maxCount") maxCount: Int,
        @Query("tag") tag: String?,
    ): Flowable<SalePageListResult>

    @GET("api/shops/{shopId}/categories/{categoryId}/recommendations")
    fun getRecommendations(@Path("shopId") shopId: Int, @Path("categoryId") categoryId: Int): Flowable<RecommendResult>
}

/** The category list's API client, on the app's Retrofit of the current address. */
object SalePageListApi {
    fun service(): SalePageListApiService = ApiClients.retrofit().create(SalePageListApiService::class.java)
}
