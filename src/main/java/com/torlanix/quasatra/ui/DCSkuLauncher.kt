package com.torlanix.quasatra.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.quasatra.app.morpheus.platformevent.PlatformAction
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.productcard.view.component.ProductProgressBarDialog
import com.torlanix.ui.DCProductCardMode
import com.torlanix.ui.addshoppingcart.AddShoppingCartPresenter
import kotlin.jvm.internal.Ref

/**
 * The add to cart of a DC product card: its buttons publish SKU_LAUNCHER on the platform channel with the sale
 * page's "salePageId" and an "action": "addToCart", "checkout" or "promotions".
 */
object DCSkuLauncher {
    val analyticsManager: AnalyticsManager get() = AnalyticsManager.getInstance()

    /** The platform action that runs a card's request on [activity], the screen showing DC page [pageKey]. */
    fun action(activity: FragmentActivity, pageKey: String): PlatformAction = object : PlatformAction("SKU_LAUNCHER") {
        override fun run(payload: Map<String, Any?>) {
            val salePageId = payload["salePageId"]?.toString()?.trim('"')?.toIntOrNull() ?: return
            val request = payload["action"]?.toString()?.trim('"')
            activity.runOnUiThread { launch(activity, pageKey, salePageId, request) }
        }
    }

    private fun launch(activity: FragmentActivity, pageKey: String, salePageId: Int, request: String?) {
        val progress = ProductProgressBarDialog(activity)
        val presenter = Ref.ObjectRef<AddShoppingCartPresenter>()
        val checkout = request == "checkout"
        val view = DCSkuLauncherAddToCartView(progress, activity, checkout, pageKey, presenter)
        presenter.element = AddShoppingCartPresenter(view, salePageId, DCProductCardMode(), checkout, activity.lifecycleScope)
        progress.show()
        if (request == "promotions") presenter.element.showPromotions() else presenter.element.addToCart()
    }
}
