package com.torlanix.quasatra.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.quasatra.app.morpheus.platformevent.PlatformAction
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.productcard.view.component.ProductProgressBarDialog
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.ui.DCProductCardMode
import com.torlanix.ui.addshoppingcart.AddShoppingCartPresenter
import kotlin.jvm.internal.Ref

/**
 * The add to cart of a DC product card: its buttons publish SKU_LAUNCHER on the platform channel with the sale
 * page's "salePageId" and an "action": "addToCart", "checkout" or "promotions".
 */
object DCSkuLauncher {
    val analyticsManager: AnalyticsManager get() = AnalyticsManager.getInstance()

    /**
     * Runs the cards' requests on [activity], the screen showing DC page [pageKey], while it is on top: the action is
     * registered again each time the screen resumes (the last registered wins), and so are the actions registered
     * before this call (the screen's wallet action, from its onCreate). They are dropped as the screen is destroyed,
     * so that the DC app keeps no destroyed screen; the screen below registers its own again as it resumes.
     */
    fun register(activity: FragmentActivity, pageKey: String) {
        val earlier = QuasaTraAppProvider.getQuasaTraApp().platformEventCenter.registeredActions()
        val action = object : PlatformAction("SKU_LAUNCHER") {
            override fun run(payload: Map<String, Any?>) {
                val salePageId = payload["salePageId"]?.toString()?.trim('"')?.toIntOrNull() ?: return
                val request = payload["action"]?.toString()?.trim('"')
                activity.runOnUiThread { launch(activity, pageKey, salePageId, request) }
            }
        }
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) (earlier + action).forEach(QuasaTraAppProvider.getQuasaTraApp().platformEventCenter::registerAction)
            if (event == Lifecycle.Event.ON_DESTROY) (earlier + action).forEach { QuasaTraAppProvider.getApp()?.platformEventCenter?.unregisterAction(it) }
        })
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
