package com.torlanix.ui.addshoppingcart

import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.data.SpecChartData
import com.torlanix.ui.AddShoppingCartMode

/** Adding a sale page to the cart from outside its product page (a product card): what the screen shows of it. */
interface AddShoppingCartContract {
    interface View {
        /** The add started in [mode] for [salePageId]. */
        fun onCartModeSelected(mode: AddShoppingCartMode, salePageId: Int)

        /** The page is age-restricted: the visitor confirms first (then the presenter's confirmRestrictedProduct). */
        fun showRestrictedProductDialog()

        /** The page's promotion, for the presenter's sale page. */
        fun showPromotionInfo()

        fun showErrorMessage(message: String)

        fun showErrorResource(message: Int)

        /** An analytics event of the cart; string resources. */
        fun trackCartEvent(category: Int, action: Int, label: Int)

        /** [salepage] was put in the cart (one piece of its first SKU). */
        fun trackAddedSalePage(salepage: SalePageWrapper?, mode: AddShoppingCartMode?)

        /** Nothing to do: an add is already under way. */
        fun onNoAction()

        /** The page has SKUs to pick (or waits for stock): the SKU dialog adds. */
        fun showSkuDialog(
            salePage: SalePageWrapper,
            shoppingCartMode: AddShoppingCartMode,
            regularOrder: SalePageRegularOrder?,
            memberCollectionIds: List<String>,
            specChartData: SpecChartData?
        )

        fun onAddToCartResult(result: ReturnCode?)

        /** A bundle is bought on the shop's web page of it. */
        fun openSalePageWeb(salePageId: String, salePageCode: String, mode: AddShoppingCartMode)

        /** The page's several promotions. */
        fun showPromotionList(promotionInfoList: List<PromotionInfo>)

        /** Checkout: the cart, after the add. */
        fun openShoppingCart()
    }
}
