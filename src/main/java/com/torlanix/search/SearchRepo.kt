/*
 * Reaches the shop's search API through one Retrofit service, always for the shop id from
 * NyConfigV2. SearchRepo runs the searches and loads the hot keywords. It hands no-result
 * recommendations to SearchResultPageRecommendARepo, which only delegates to a
 * SearchPageRecommendARepo, so both screens get the same recommendation list. That repository maps
 * the server's items to product cards and fills in an empty title from a string resource.
 */
package com.torlanix.search

import android.content.Context
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.AppSettingPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.category.salepagelist.RecommendResult
import com.torlanix.category.salepagelist.SalePageListResult
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchApiService {
    /**
     * A null tag is left out of the query by Retrofit, so the search then runs without a tag
     * filter.
     */
    @GET("api/shops/{shopId}/search")
    fun search(
        @Path("shopId") shopId: Int,
        @Query("keyword") keyword: String,
        @Query("orderBy") orderBy: String,
        @Query("startIndex") startIndex: Int,
        @Query("maxCount") maxCount: Int,
        @Query("tag") tag: String?,
    ): Flowable<SalePageListResult>

    @GET("api/shops/{shopId}/search/hot-keywords")
    fun getHotKeywords(@Path("shopId") shopId: Int): Flowable<List<String>>

    @GET("api/shops/{shopId}/search/recommendations")
    fun getRecommendations(@Path("shopId") shopId: Int): Flowable<RecommendResult>
}

/**
 * A new service is created from ApiClients.retrofit() on every call; no repository keeps one.
 */
private fun service(): SearchApiService = ApiClients.retrofit().create(SearchApiService::class.java)

/** The search page's recommendations (shown before a search). */
class SearchPageRecommendARepo(private val context: Context) {
    // An empty server title falls back to the localized default recommendation title, and a
    // non-empty one is kept as sent.
    fun getRecommendProducts(): Flowable<RecommendProductWrapper> = service().getRecommendations(NyConfigV2.getShopId())
        .map { RecommendProductWrapper(it.Items.map(ProductCardEntity::from), it.Title.ifEmpty { context.getString(R.string.salepage_recommend_title) }) }
}

/** The recommendations of a search without result. */
class SearchResultPageRecommendARepo(context: Context) {
    private val repo = SearchPageRecommendARepo(context)

    fun getRecommendProducts(): Flowable<RecommendProductWrapper> = repo.getRecommendProducts()
}

/** Searches the shop's sale pages; the found cards go to [productCardDataSource]. */
class SearchRepo(
    val productCardDataSource: DefaultProductCardDataSource,
    @Suppress("UNUSED_PARAMETER") searchPageRecommendARepo: SearchPageRecommendARepo,
    private val searchResultPageRecommendARepo: SearchResultPageRecommendARepo,
    val appSettingPrefs: AppSettingPrefs,
) {
    /**
     * The caller passes startIndex and maxCount as they are, so paging state lives with the
     * caller.
     */
    fun search(keyword: String, orderBy: String, startIndex: Int, maxCount: Int, tag: String?): Flowable<SalePageListResult> =
        service().search(NyConfigV2.getShopId(), keyword, orderBy, startIndex, maxCount, tag)

    fun getHotKeywords(): Flowable<List<String>> = service().getHotKeywords(NyConfigV2.getShopId())

    fun getNoResultRecommendations(): Flowable<RecommendProductWrapper> = searchResultPageRecommendARepo.getRecommendProducts()
}

/** The search's keyword as the product page's source information. */
fun String?.toSearchResultPageMetaData(): String = "search:" + orEmpty()
