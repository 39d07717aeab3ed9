/*
 * Carries out the add-to-cart view callbacks for a SKU launcher, driven by a presenter reached
 * through a Ref.ObjectRef; each callback that opens UI, or reports an add-to-cart result, first
 * dismisses the shared progress dialog. The checkout flag picks checkout over add-to-cart in three
 * places: the Fb analytics event, the SKU dialog's confirm behavior and the sale page web route.
 * All analytics go through DCSkuLauncher.analyticsManager, and pageKey reaches only
 * trackAddToCartItem.
 */
package com.torlanix.quasatra.ui

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.router.ShoppingCartNavigator
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.views.dialog.showMessageDialog
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.RouteInfo
import com.torlanix.nineyirouter.navigator.ActivityNavigator
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.data.SpecChartData
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.productcard.view.component.ProductProgressBarDialog
import com.torlanix.routeargs.argsgen.toSalePageBundleWeb
import com.torlanix.ui.AddShoppingCartMode
import com.torlanix.ui.addshoppingcart.AddShoppingCartContract
import com.torlanix.ui.addshoppingcart.AddShoppingCartPresenter
import com.torlanix.ui.addshoppingcart.SalePagePromotionInfoProcessor

import kotlin.jvm.internal.Ref

/**
 * The presenter's element is read at each call, so a presenter assigned after this view is built
 * is still used; while it is null, the calls on it are skipped.
 */
class DCSkuLauncherAddToCartView(
    private val progressBarDialog: ProductProgressBarDialog,
    private val context: Context,
    private val checkout: Boolean,
    private val pageKey: String,
    private val presenter: Ref.ObjectRef<AddShoppingCartPresenter>,
) : AddShoppingCartContract.View {
    override fun onCartModeSelected(mode: AddShoppingCartMode, salePageId: Int) {
        DCSkuLauncher.analyticsManager.trackEvent(
            mode.getGaCategory(context),
            mode.getGaAction(context),
            salePageId.toString()
        )
    }

    override fun showRestrictedProductDialog() {
        progressBarDialog.dismiss()
        // On confirm the progress dialog is shown again, because confirmRestrictedProduct starts
        // another round that ends in one of these callbacks.
        RestrictedProduct.showConfirmDialog(
            context,
            { _, _ ->
                progressBarDialog.show()
                presenter.element?.confirmRestrictedProduct()
            }
        )
    }

    override fun showPromotionInfo() {
        progressBarDialog.dismiss()
        // With no presenter yet, sale page id 0 is passed.
        SalePagePromotionInfoProcessor.openPromotionInfo(context, presenter.element?.getSalePageId() ?: 0)
    }

    override fun showErrorMessage(message: String) {
        progressBarDialog.dismiss()
        context.showMessageDialog(message)
    }

    override fun showErrorResource(message: Int) {
        progressBarDialog.dismiss()
        ContextUtils.showToast(context, context.getString(message))
    }

    /**
     * All three arguments are string resource ids, turned into text through context before
     * tracking.
     */
    override fun trackCartEvent(category: Int, action: Int, label: Int) {
        DCSkuLauncher.analyticsManager.trackEvent(
            context.getString(category),
            context.getString(action),
            context.getString(label)
        )
    }

    override fun trackAddedSalePage(salepage: SalePageWrapper?, mode: AddShoppingCartMode?) {
        // A null sale page tracks nothing at all.
        salepage ?: return
        DCSkuLauncher.analyticsManager.trackCartValue(
            salepage.price.toDouble(),
            salepage.salePageId,
            salepage.title ?: "",
            1
        )
        // Precondition: the SKU list holds at least one entry; orEmpty turns null into an empty
        // list, and indexing an empty list throws.
        val sku = salepage.skuPropertySetList.orEmpty()[0]
        // One uuid is shared by the Fb event below and by trackAddToCartItem for the same add.
        val uuid = AnalyticsManager.createFbUUID()
        // Quantity is always 1 here; checkout true sends trackFbCheckout instead of
        // trackFbAddToCart.
        if (!checkout) {
            DCSkuLauncher.analyticsManager.trackFbAddToCart(
                context,
                salepage.price.toDouble(),
                salepage.shopCategoryId,
                salepage.salePageId,
                salepage.title,
                1,
                uuid
            )
        } else {
            DCSkuLauncher.analyticsManager.trackFbCheckout(
                context,
                salepage.price.toDouble(),
                salepage.shopCategoryId,
                salepage.salePageId,
                salepage.title,
                1,
                uuid
            )
        }
        // The image URL is the first main image's PicUrl, or "" when the list is empty; the SKU id
        // and category id are sent as strings.
        DCSkuLauncher.analyticsManager.trackAddToCartItem(
            1,
            salepage.salePageId.toString(),
            salepage.title,
            salepage.price.toDouble(),
            sku.SaleProductSKUId.toString(),
            "",
            pageKey,
            salepage.shopCategoryText,
            if (salepage.mainImageList.isNotEmpty()) salepage.mainImageList[0].PicUrl else "",
            salepage.shopCategoryId.toString(),
            uuid,
            null,
            null,
            null,
        )
    }

    /**
     * Nothing to undo: the progress dialog is left as it is.
     */
    override fun onNoAction() {}

    override fun showSkuDialog(
        salePage: SalePageWrapper,
        shoppingCartMode: AddShoppingCartMode,
        regularOrder: SalePageRegularOrder?,
        memberCollectionIds: List<String>,
        specChartData: SpecChartData?
    ) {
        progressBarDialog.dismiss()
        (context as? FragmentActivity)?.supportFragmentManager?.let {
            // Nothing opens when context is not a FragmentActivity, though the progress dialog is
            // already dismissed; the checkout flag sets the dialog's confirm behavior.
            ProductSKUDialogFragment.newInstance(
                salePage,
                regularOrder,
                shoppingCartMode,
                if (checkout) SkuConfirmBehavior.Checkout else SkuConfirmBehavior.AddToCart,
                null,
                specChartData,
                memberCollectionIds
            )
            .show(
                it,
                "TagSKU"
            )
        }
    }

    /**
     * The result code is ignored; only the progress dialog is closed.
     */
    override fun onAddToCartResult(result: ReturnCode?) {
        progressBarDialog.dismiss()
    }

    override fun openSalePageWeb(
        salePageId: String,
        salePageCode: String,
        mode: AddShoppingCartMode
    ) {
        progressBarDialog.dismiss()
        // For example, checkout true routes the web page with "checkout", false with "addToCart".
        val cartPage = if (checkout) "checkout" else "addToCart"
        // withInfo adds the bottom transition before navigate runs.
        NyRouteDestinations.toSalePageBundleWeb(
            SalePageBundleWebArgs(salePageId, salePageCode, cartPage, "", "salePage"),
        ).withInfo { configureBottomAnimation(this) }
            .navigate(context)
    }

    override fun showPromotionList(promotionInfoList: List<PromotionInfo>) {
        progressBarDialog.dismiss()
        SalePagePromotionInfoProcessor.openPromotionList(context, promotionInfoList)
    }

    override fun openShoppingCart() {
        progressBarDialog.dismiss()
        ShoppingCartNavigator(context).open()
    }

    companion object {
        /**
         * The receiver of the activity block is the ActivityNavigator, passed on as this.
         */
        private fun configureBottomAnimation(routeInfo: RouteInfo) {
            routeInfo.activity {
                applyBottomEnterAnimation(this)
            }
        }

        private fun applyBottomEnterAnimation(navigator: ActivityNavigator) {
            // Passes R.anim.enter_bottom and R.anim.none_anim as the activity transition pair.
            navigator.setTransition(
                R.anim.enter_bottom,
                R.anim.none_anim
            )
        }
    }
}
