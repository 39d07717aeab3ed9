package com.torlanix.module.shoppingcart.ui.payready

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlanix.IdManager
import com.torlanix.base.api.ApiClients
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.data.model.shoppingcart.v4.SalePagePromotionList
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.payment.AliPayService
import com.torlanix.module.shoppingcart.ui.checksalepage.ShoppingCartCheckSalePageAdapter
import com.torlanix.module.shoppingcart.ui.view.ShoppingCartActivitiesView
import com.torlanix.module.shoppingcart.ui.view.ShoppingCartSalePageGiftViewV2
import com.torlanix.module.shoppingcart.v2.payment.alipay.AlipayH5PayCallback
import org.json.JSONObject

/**
 * The checkout (ShoppingCartNavigator opens it): the shop site's cart page in the web view, the cart's promotions
 * and gifts above it, and the payments the page's pay button starts (Alipay through its SDK, others as web pages).
 */
class ShoppingCartPayFragment : PayReadyFragment(), ShoppingCartCheckSalePageAdapter.OnItemClickListener {

    /** The shop site's cart page, or the page the debug menu set for testing. */
    override val shoppingCartUrl: String
        get() = webViewPrefs.getCustomUrl().ifEmpty { ApiClients.baseUrl().trimEnd('/') + "/V2/ShoppingCart/Index" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val salePages = shoppingCart?.shoppingCartData?.salePageList.orEmpty()
        root?.findViewById<ShoppingCartActivitiesView>(R.id.shoppingcart_activities)
            ?.showActivities(false, salePages.flatMap { it.promotionList.orEmpty() }, this)
        root?.findViewById<ShoppingCartSalePageGiftViewV2>(R.id.shoppingcart_gifts)
            ?.setupGiftView(salePages.flatMap { it.giftList.orEmpty() })
        webView?.loadUrl("$shoppingCartUrl?guid=${IdManager().getGuid()}")
        return root
    }

    override fun onPageFinished(url: String) {
        super.onPageFinished(url)
        handlePageUrl(url)
    }

    /** [payProcessDataStr] holds the payment page (PayUrl); Alipay pays it through its SDK, which returns to the finish page. */
    override fun startPayment(payProcessDataStr: String, paymentType: String) {
        val payUrl = JSONObject(payProcessDataStr).getString("PayUrl")
        val activity = activity ?: return
        activity.runOnUiThread {
            if (paymentType != "AliPay") {
                webView?.loadUrl(payUrl)
            } else if (!AliPayService(activity, AlipayH5PayCallback { code, returnUrl -> onAliPayResult(code as String, returnUrl as String) }).pay(payUrl)) {
                showError(getString(R.string.shoppingcart_pay_failed))
            }
        }
    }

    /** Paid ("9000"): the web view goes on to the payment's return page (the finish page). */
    private fun onAliPayResult(resultCode: String, returnUrl: String) {
        activity?.runOnUiThread {
            if (resultCode == "9000" && returnUrl.isNotEmpty()) webView?.loadUrl(returnUrl) else showError(getString(R.string.shoppingcart_pay_failed))
        }
    }

    private fun showError(message: String) {
        shoppingCartErrorListener?.onShoppingCartError(message) ?: DialogUtils.showMessageDialog(context, message)
    }

    override fun onPromotionClick(promotion: SalePagePromotionList) {
        webView?.loadUrl(ApiClients.baseUrl().trimEnd('/') + "/V2/Promotion/Detail/${promotion.promotionId}")
    }
}
