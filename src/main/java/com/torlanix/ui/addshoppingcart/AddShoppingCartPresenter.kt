package com.torlanix.ui.addshoppingcart

import com.google.gson.JsonParser
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.product.ProductApiService
import com.torlanix.product.ProductSpecChartRepo
import com.torlanix.product.RestrictedProduct
import com.torlanix.product.SalePageRequestFinished
import com.torlanix.product.addToCart
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.data.SpecChartData
import com.torlanix.ui.AddShoppingCartMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Adds sale page [salePageId] to the cart from a product card: loads the page, has an age-restricted page confirmed
 * first, sends a bundle to its web page and a page with SKUs to pick (or waiting for stock) to the SKU dialog, and
 * puts a one-SKU page straight in the cart (then opens the cart when [checkout]). Also shows the page's promotions.
 */
class AddShoppingCartPresenter(
    private val view: AddShoppingCartContract.View,
    private val salePageId: Int,
    private val mode: AddShoppingCartMode,
    private val checkout: Boolean,
    private val scope: CoroutineScope,
) {
    private var loading = false
    private var loaded: SalePageRequestFinished? = null

    fun getSalePageId(): Int = salePageId

    fun addToCart() = load {
        view.onCartModeSelected(mode, salePageId)
        loaded = it
        if (it.salePageWrapper.isRestricted() && RestrictedProduct.getStatusLiveData().value != true) view.showRestrictedProductDialog() else proceed(it)
    }

    /** The visitor confirmed the restricted page: the add goes on. */
    fun confirmRestrictedProduct() {
        loaded?.let(::proceed)
    }

    /** One promotion of the page opens its info; several are listed, first listed first. */
    fun showPromotions() = load { result ->
        val promotions = result.salePageWrapper.promotions
        when (promotions.size) {
            0 -> view.showErrorResource(R.string.dc_sku_no_promotion)
            1 -> view.showPromotionInfo()
            else -> view.showPromotionList(promotions.mapIndexed { i, it -> PromotionInfo(priority = promotions.size - i, tagText = it.title.orEmpty()) })
        }
    }

    /** Loads the page with the member's collections and its spec chart, then [onLoaded]; one load at a time. */
    private fun load(onLoaded: (SalePageRequestFinished) -> Unit) {
        if (loading) return view.onNoAction()
        loading = true
        scope.launch {
            val result = try {
                ProductApiService.create().getSalePage(NyConfigV2.getShopId(), salePageId.toString(), 1)
            } catch (e: Exception) {
                loading = false
                return@launch view.showErrorResource(R.string.salepage_not_exist_or_closed)
            }
            result.memberCollectionIds = runCatching { MemberCollectionRepo().getMemberCollectionIds() }.getOrDefault(emptyList())
            result.specChartViewData = ProductSpecChartRepo().getSpecChart(salePageId)
            loading = false
            onLoaded(result)
        }
    }

    private fun proceed(result: SalePageRequestFinished) {
        val page = result.salePageWrapper
        val status = SalePageStatus.valueOf(page.statusDef)
        when {
            page.isSalePageBundle -> view.openSalePageWeb(salePageId.toString(), page.hiddenCode.orEmpty(), mode)
            status != SalePageStatus.Normal && status != SalePageStatus.SoldOut -> view.showErrorResource(R.string.salepage_not_available)
            page.hasSKU() || status == SalePageStatus.SoldOut -> view.showSkuDialog(
                page,
                mode,
                result.regularOrder,
                result.memberCollectionIds,
                result.specChartViewData?.let { SpecChartData(it.title, it.content, it.imageUrl) },
            )
            else -> addOneSku(page)
        }
    }

    private fun addOneSku(page: SalePageWrapper) = scope.launch {
        val count = try {
            addToCart(salePageId, page.skuPropertySetList.orEmpty().first().SaleProductSKUId, 1)
        } catch (e: HttpException) {
            // The server says why (e.g. not enough stock).
            val message = runCatching { JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject.get("message").asString }.getOrNull()
            return@launch message?.let(view::showErrorMessage) ?: view.showErrorResource(R.string.product_add_to_cart_failed)
        } catch (e: Exception) {
            return@launch view.showErrorResource(R.string.product_add_to_cart_failed)
        }
        ShoppingCartCountHelper.setCount(count)
        view.trackAddedSalePage(page, mode)
        view.trackCartEvent(R.string.dc_sku_ga_category, if (checkout) R.string.dc_sku_ga_action_checkout else R.string.dc_sku_ga_action_add, R.string.dc_sku_ga_label_one_sku)
        view.onAddToCartResult(ReturnCode().apply { ReturnCode = ReturnCodeType.API0001.name })
        if (checkout) view.openShoppingCart()
    }
}
