package com.torlanix.product

import android.app.Activity
import com.google.gson.JsonObject
import com.torlanix.IdManager
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.category.salepagelist.RecommendResult
import com.torlanix.category.salepagelist.SalePageItem
import com.torlanix.product.data.BundleInfoData
import com.torlanix.product.data.SpecChartViewData
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The product page's endpoints of the shop's server. */
interface ProductApiService {
    /** A sale page by its id or its hidden code, with everything the product page shows of it. */
    @GET("api/shops/{shopId}/salepages/{idOrCode}/detail")
    suspend fun getSalePage(
        @Path("shopId") shopId: Int,
        @Path("idOrCode") idOrCode: String,
        @Query("pageLimit") pageLimit: Int,
    ): SalePageRequestFinished

    @GET("api/shops/{shopId}/salepages/{salePageId}/bundle")
    suspend fun getBundleInfo(@Path("shopId") shopId: Int, @Path("salePageId") salePageId: Int): List<BundleInfoData>

    @GET("api/shops/{shopId}/salepages/{salePageId}/spec-chart")
    suspend fun getSpecChart(@Path("shopId") shopId: Int, @Path("salePageId") salePageId: Int): SpecChartViewData

    @GET("api/shops/{shopId}/salepages/{salePageId}/recommendations")
    suspend fun getRecommendations(@Path("shopId") shopId: Int, @Path("salePageId") salePageId: Int): RecommendResult

    @GET("api/shops/{shopId}/categories/{categoryId}/recommendations")
    suspend fun getCategoryRecommendations(@Path("shopId") shopId: Int, @Path("categoryId") categoryId: Int): RecommendResult

    /** The SKU ids of [salePageId] that the member asked to hear about when they are back in stock. */
    @GET("api/shops/{shopId}/members/{memberCode}/back-in-stock")
    suspend fun getBackInStockSkuIds(
        @Path("shopId") shopId: Int,
        @Path("memberCode") memberCode: String,
        @Query("salePageId") salePageId: String,
    ): List<String>

    /** Body: MemberCode, SalePageId, SkuId. */
    @POST("api/shops/{shopId}/back-in-stock")
    suspend fun addBackInStockAlert(@Path("shopId") shopId: Int, @Body body: JsonObject): JsonObject

    /** Body: MemberCode, SalePageId, SkuId. */
    @POST("api/shops/{shopId}/back-in-stock/cancel")
    suspend fun cancelBackInStockAlert(@Path("shopId") shopId: Int, @Body body: JsonObject): JsonObject

    /** Adds Qty of a SKU to this device's cart (body: Guid, SalePageId, SkuId, Qty); answers the cart's Count. */
    @POST("api/shops/{shopId}/cart/items")
    suspend fun addToCart(@Path("shopId") shopId: Int, @Body body: JsonObject): JsonObject

    companion object {
        fun create(): ProductApiService = ApiClients.retrofit().create(ProductApiService::class.java)
    }
}

/** Adds a SKU to this device's cart on the server; gives the cart's new count. */
suspend fun addToCart(salePageId: Int, skuId: Int, qty: Int): Int {
    val body = JsonObject().apply {
        addProperty("Guid", IdManager().getGuid())
        addProperty("SalePageId", salePageId)
        addProperty("SkuId", skuId)
        addProperty("Qty", qty)
    }
    return ProductApiService.create().addToCart(NyConfigV2.getShopId(), body).get("Count").asInt
}

/** The product cards of the product page (add-ons, recommendations), under the page's analytics name. */
class ProductPageMultiProductCardDataSource(activity: Activity) : DefaultProductCardDataSource() {
    init {
        setScreenName(activity.getString(R.string.fa_sale_page))
    }
}

/** The spec chart of a sale page; null when it has none. */
class ProductSpecChartRepo {
    suspend fun getSpecChart(salePageId: Int): SpecChartViewData? =
        runCatching { ProductApiService.create().getSpecChart(NyConfigV2.getShopId(), salePageId) }.getOrNull()
}

/** Recommendation A: what buyers of this sale page also bought. */
class ProductPageRecommendARepo(private val activity: Activity) {
    suspend fun getRecommendProducts(salePageId: Int): RecommendProductWrapper =
        ProductApiService.create().getRecommendations(NyConfigV2.getShopId(), salePageId).toWrapper(activity)
}

/** Recommendation B, when A has none: the best sellers of the sale page's category. */
class ProductPageRecommendBRepo(private val activity: Activity) {
    suspend fun getRecommendProducts(categoryId: Int): RecommendProductWrapper =
        ProductApiService.create().getCategoryRecommendations(NyConfigV2.getShopId(), categoryId).toWrapper(activity)
}

private fun RecommendResult.toWrapper(activity: Activity) = RecommendProductWrapper(
    Items.map { item: SalePageItem -> ProductCardEntity.from(item) },
    Title.ifEmpty { activity.getString(R.string.product_recommend_title) },
)
