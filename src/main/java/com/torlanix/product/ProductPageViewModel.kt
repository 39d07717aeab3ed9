/*
 * Loads a product page and its extras and posts them as LiveData. loadSalePage fetches the sale
 * page and turns a failure into SalePageInfoError. Otherwise it fills the answer with the spec
 * chart, the member's collections and, for bundles, the bundle list, and hands the add-ons and
 * collections to the card data source. It then posts the page, and only after that fetches
 * recommendations, trying A before B. Back-in-stock SKUs load separately; the member code and sale
 * page id they used are kept so checkLoginStatus can reload or clear them when the login state
 * changes between calls.
 */
package com.torlanix.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.data.bffmodel.salepage.RelatedCategory
import com.torlanix.data.bffmodel.salepage.SalePageAdditionalInfo
import com.torlanix.data.bffmodel.salepage.SalePageHotList
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepage.SalePageSmartTagData
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.product.data.BundleInfoData
import com.torlanix.product.data.RelatedBrandInfo
import com.torlanix.product.data.SalePageAddOnsInfo
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.product.data.SalePageReviewPreview
import com.torlanix.product.data.SpecChartViewData
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** A sale page loaded with everything the product page shows of it (the server's answer, as it sends it). */
class SalePageRequestFinished(
    val salePageWrapper: SalePageWrapper = SalePageWrapper(),
    val layoutTemplateTitles: List<String> = emptyList(),
    val salePageHotList: SalePageHotList? = null,
    val staffBoardRelatedWorks: List<StaffBoardCardData>? = null,
    val smartTagInfo: SalePageSmartTagData? = null,
    val salePageReviewPreview: SalePageReviewPreview? = null,
    val additionalInfo: SalePageAdditionalInfo = SalePageAdditionalInfo(),
    val stockQty: Int = 0,
    val regularOrder: SalePageRegularOrder? = null,
    val relatedCategoryList: List<RelatedCategory> = emptyList(),
    val relatedBrandList: List<RelatedBrandInfo> = emptyList(),
    var memberCollectionIds: List<String> = emptyList(),
    val salePageListingAdditionalInfo: SalePageListingAdditionalInfo = SalePageListingAdditionalInfo(),
    var specChartViewData: SpecChartViewData? = null,
    val addOnsInfo: SalePageAddOnsInfo? = null,
    val staffBoardCoordinateItems: List<StaffBoardCardData>? = null,
    var bundleInfoData: List<BundleInfoData>? = null,
)

/** A sale page that could not be loaded; [errorDisplayCode] as the server gave it (e.g. "BFF 052 01"). */
class SalePageInfoError(val errorDisplayCode: String?)

/** A bundle page whose bundle could not be loaded. */
class BundleSalePageInfoError(val errorCode: String?)

/**
 * The product page's data: the sale page ([salePageRequestFinished] or [salePageInfoError]), the SKUs of it the
 * member waits for ([backInStockSkuIds]) and the recommended products.
 */
class ProductPageViewModel(
    private val productCardDataSource: ProductPageMultiProductCardDataSource,
    private val recommendARepo: ProductPageRecommendARepo,
    private val recommendBRepo: ProductPageRecommendBRepo,
    private val specChartRepo: ProductSpecChartRepo,
) : ViewModel() {

    /**
     * Wraps one-shot results posted to the screen; the only kind is the recommendations result.
     */
    sealed class Event {
        class OnRecommendProductRequestFinished(val data: RecommendProductWrapper) : Event()
    }

    /**
     * One service instance serves every call of this view model.
     */
    private val api = ProductApiService.create()

    val salePageRequestFinished = MutableLiveData<SalePageRequestFinished>()
    val salePageInfoError = MutableLiveData<SalePageInfoError>()
    /**
     * Posted when a bundle page's bundle request fails with an HTTP error; the page itself is
     * still posted.
     */
    val bundleSalePageInfoError = MutableLiveData<BundleSalePageInfoError>()

    /** Posted each time the member's back-in-stock SKUs of the page were loaded. */
    val backInStockAlertList = MutableLiveData<Collection<String>>()

    /**
     * The last loaded back-in-stock SKU ids, kept for synchronous reads and emptied on logout.
     */
    var backInStockSkuIds: Collection<String?> = emptyList()
        private set

    private val recommendProductEvent = MutableLiveData<Event.OnRecommendProductRequestFinished>()
    private var recommendProductData = RecommendProductWrapper(emptyList(), "")
    /**
     * Null until the first checkLoginStatus call, so that call only records the state.
     */
    private var wasLoggedIn: Boolean? = null
    private var memberCode = ""
    /**
     * Set by loadSalePage from the loaded page and by loadBackInStockSkuIds; reused when the
     * member logs in again.
     */
    private var salePageId = ""

    /** Recommendations show on the first screen when the shop turned them on. */
    fun isRecommendProductEnabled(): Boolean = NyConfigV2.getShopConfig().isRecommendProductEnabled()

    /**
     * Empty with an empty title until recommendations have loaded.
     */
    fun getRecommendProductData(): RecommendProductWrapper = recommendProductData

    fun getRecommendProductEvent(): LiveData<Event.OnRecommendProductRequestFinished> = recommendProductEvent

    /**
     * Loads the sale page [idOrCode] (a sale page id, or a hidden page's code), its spec chart, its bundle, the
     * member's collections and, when enabled, the recommended products.
     */
    fun loadSalePage(pageLimit: Int, idOrCode: String) {
        viewModelScope.launch {
            val result = try {
                api.getSalePage(NyConfigV2.getShopId(), idOrCode, pageLimit)
            } catch (e: HttpException) {
                val body = e.response()?.errorBody()?.string()
                // Reads errorDisplayCode from the JSON error body. A missing body, non-JSON text
                // or a missing field all give a null code.
                val code = runCatching { JsonParser.parseString(body).asJsonObject.get("errorDisplayCode").asString }.getOrNull()
                salePageInfoError.value = SalePageInfoError(code)
                return@launch
            } catch (e: Exception) {
                salePageInfoError.value = SalePageInfoError(null)
                return@launch
            }
            val wrapper = result.salePageWrapper
            salePageId = wrapper.salePageId.toString()
            // A spec chart failure gives null and does not stop the load.
            result.specChartViewData = specChartRepo.getSpecChart(wrapper.salePageId)
            // A failed collections call counts as no collections.
            result.memberCollectionIds = runCatching { MemberCollectionRepo().getMemberCollectionIds() }.getOrDefault(emptyList())
            productCardDataSource.setMemberCollectionIds(result.memberCollectionIds)
            if (wrapper.isSalePageBundle) {
                try {
                    // Only HTTP errors are handled here, and they leave bundleInfoData null.
                    result.bundleInfoData = api.getBundleInfo(NyConfigV2.getShopId(), wrapper.salePageId)
                } catch (e: HttpException) {
                    bundleSalePageInfoError.value = BundleSalePageInfoError(e.code().toString())
                }
            }
            result.addOnsInfo?.getItems()?.let { productCardDataSource.updateItems(it.map(com.torlanix.category.productcardcomponent.ProductCardEntity::from)) }
            // Observers get the page before the recommendation requests start, so a slow
            // recommendation call does not hold it back.
            salePageRequestFinished.value = result
            if (isRecommendProductEnabled()) loadRecommendProducts(wrapper)
        }
    }

    private suspend fun loadRecommendProducts(wrapper: SalePageWrapper) {
        // Recommendation A is used only when it succeeds with products. Otherwise B is tried for
        // the page's shop category, and if B also fails the result is an empty list with no title.
        // B's list is not checked for emptiness.
        val data = runCatching { recommendARepo.getRecommendProducts(wrapper.salePageId) }.getOrNull()
            ?.takeIf { it.products.isNotEmpty() }
            ?: runCatching { recommendBRepo.getRecommendProducts(wrapper.shopCategoryId) }.getOrNull()
            ?: RecommendProductWrapper(emptyList(), "")
        // Drops the page itself: for page 42 with recommendations 10, 42 and 7, the shown list is
        // 10 and 7.
        val products = data.products.filter { it.salePageId != wrapper.salePageId }
        recommendProductData = RecommendProductWrapper(products, data.titleText)
        productCardDataSource.updateItems(products)
        // Posted even when the list is empty, so the screen learns that the request finished.
        recommendProductEvent.value = Event.OnRecommendProductRequestFinished(recommendProductData)
    }

    /** Loads the SKUs of [salePageId] that member [memberCode] waits for. */
    fun loadBackInStockSkuIds(memberCode: String, salePageId: String) {
        // Remembered before the request so checkLoginStatus can repeat it after a later login.
        this.memberCode = memberCode
        this.salePageId = salePageId
        viewModelScope.launch {
            // A failed request keeps the previous ids and posts nothing.
            val ids = runCatching { api.getBackInStockSkuIds(NyConfigV2.getShopId(), memberCode, salePageId) }.getOrNull() ?: return@launch
            backInStockSkuIds = ids
            backInStockAlertList.value = ids
        }
    }

    /** After a login or logout (e.g. on the login page opened from here), the member's alerts are loaded again or dropped. */
    fun checkLoginStatus() {
        val isLoggedIn = LoginStatusHelper.isLogin()
        // Only a change between two calls counts. Null, then true, then false clears the alerts;
        // true, then true does nothing.
        val changed = wasLoggedIn != null && wasLoggedIn != isLoggedIn
        wasLoggedIn = isLoggedIn
        if (!changed) return
        // Reloads only if alerts were loaded for some member before. memberCode is not cleared on
        // logout, so the earlier member code is reused.
        if (isLoggedIn && memberCode.isNotEmpty()) {
            loadBackInStockSkuIds(memberCode, salePageId)
        } else if (!isLoggedIn) {
            backInStockSkuIds = emptyList()
            backInStockAlertList.value = emptyList()
        }
    }
}

class ProductPageViewModelFactory(
    private val productCardDataSource: ProductPageMultiProductCardDataSource,
    private val recommendARepo: ProductPageRecommendARepo,
    private val recommendBRepo: ProductPageRecommendBRepo,
    private val specChartRepo: ProductSpecChartRepo,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: modelClass is ignored, and a ProductPageViewModel is returned for any
     * request.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ProductPageViewModel(productCardDataSource, recommendARepo, recommendBRepo, specChartRepo) as T
}
