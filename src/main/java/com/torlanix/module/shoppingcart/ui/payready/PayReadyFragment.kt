/*
 * An abstract payment-page fragment that hosts the checkout web page under a step header and
 * registers itself with the page's JavaScript as "android". Lifecycle order matters: onAttach
 * injects the data manager, onCreate refreshes the ad-tracking cookie and loads the cart, and
 * onCreateView builds the header and nests the parent's web view. Then handlePageUrl reacts to
 * each page URL with header visibility and analytics, while page script calls
 * onClickPaymentButton, sendPurchaseEvent or sendTracking. isWebViewFlagEnabled selects one
 * purchase-reporting path: when it is off, purchases come from the finish-page cookie or
 * sendPurchaseEvent and are deduplicated in PayReadySharedPrefs; when it is on, only sendTracking
 * reports them and deduplicates in webViewPrefs.
 */
package com.torlanix.module.shoppingcart.ui.payready

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torlanix.adtracking.AdTrackingHelper
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.agatha.AgathaGaPurchasePattern
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.base.repo.sharedprefs.PromoCodePrefs
import com.torlanix.base.utils.UrlChecker
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.TorlaNixWSConfig
import com.torlanix.data.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.module.base.R
import com.torlanix.module.shoppingcart.dragger.ComponentProvider
import com.torlanix.module.shoppingcart.service.OnShoppingCartErrorListener
import com.torlanix.nineyiwebview.core.receiver.JsiEventPayload
import com.torlanix.nineyiwebview.jsievent.track.EcommercePurchaseEvent
import com.torlanix.utils.CookieHelper
import com.torlanix.web.WebViewWithControlsFragment
import com.torlanix.web.jsInterface.PaymentJsInterface

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException

@StabilityInferred(parameters = 0)
public abstract class PayReadyFragment : WebViewWithControlsFragment(), PaymentJsInterface {

    /**
     * Matched against each loaded URL to decide header visibility and screen tracking; supplied by
     * the subclass.
     */
    abstract val shoppingCartUrl: String

    /**
     * Reached from page script through onClickPaymentButton with the page's raw strings; a
     * JSONException propagates back out of that callback.
     */
    @Throws(JSONException::class)
    public abstract fun startPayment(payProcessDataStr: String, paymentType: String)

    @Inject
    public lateinit var shoppingCartDataManager: IShoppingCartDataManager
    /**
     * Assigned in onCreateView, so handlePageUrl must not run before the view is created or this
     * access throws.
     */
    public lateinit var topView: View
    public var shoppingCartErrorListener: OnShoppingCartErrorListener? = null
    /**
     * Loaded in onCreate and again in onActivityCreated; while it is null, the flag-off purchase
     * reporting sends nothing.
     */
    public var shoppingCart: ShoppingCartV4? = null
    /**
     * These three guards make their work happen at most once per fragment instance, however many
     * times the matching page reloads.
     */
    private var hasTrackedPayPage: Boolean = false
    private var hasTrackedPayFinishEvent: Boolean = false
    private var hasHandledPayFinish: Boolean = false

    /**
     * Lazy because it needs a context; first use before the fragment is attached makes
     * requireContext throw.
     */
    val webViewPrefs: ShoppingCartWebViewPrefs by lazy {
        ShoppingCartWebViewPrefs(requireContext())
    }

    /**
     * Read once and then cached, so a preference change made later does not switch tracking paths
     * for this fragment.
     */
    val isWebViewFlagEnabled: Boolean by lazy {
        webViewPrefs.isJsiTrackingEnabled()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun reinitAdTrackCookieIfNeeded() {
        // Missing arguments give null and a missing key gives the default true; both pass this
        // check, so only an explicit false skips the cookie refresh.
        if (arguments?.getBoolean(Constants.RE_INIT_COOKIE_WITH_ADTRACK_ID, true) != false) {
            saveAdTrackCookie()
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun handlePageUrl(url: String) {
        // The step header shows only on the cart page and only when web-side tracking is off;
        // every other URL hides it.
        if (UrlChecker.isMatch(url, shoppingCartUrl) && !isWebViewFlagEnabled) {
            topView.visibility = View.VISIBLE
            onShoppingCartPageShown()
        } else {
            topView.visibility = View.GONE
        }
        // The GA screen is sent on every cart-page load, but the FA pay screen only on the first.
        if (UrlChecker.isMatch(url, shoppingCartUrl)) {
            AnalyticsManager.getInstance().sendGaScreen(getString(R.string.ga_fillin_shoppingcart_data))
            if (!hasTrackedPayPage) {
                hasTrackedPayPage = true
                AnalyticsManager.getInstance().sendFaScreen(getString(R.string.fa_pay), null, null)
            }
        } else if (UrlChecker.isMatch(url, Constants.PAY_FINISH_URL_KEY)) {
            // The cart count is cleared on every finish-page load, even after the one-time
            // handling below has already run.
            ShoppingCartCountHelper.setCount(null)
            if (!hasHandledPayFinish) {
                hasHandledPayFinish = true
                val context = requireContext()
                PromoCodePrefs(context).clear()
                // Purchase tracking is reported through sendTracking when the flag is on
                if (isWebViewFlagEnabled) {
                    // hasHandledPayFinish is already set here, so later finish-page loads do not
                    // reach the native purchase reporting either.
                    return
                }
                val cart = shoppingCart
                if (cart != null) {
                    AnalyticsManager.getInstance().sendGaScreen(getString(R.string.ga_shoppingcart_pay_finish))
                    if (!hasTrackedPayFinishEvent) {
                        hasTrackedPayFinishEvent = true
                        AnalyticsManager.getInstance().sendFaScreen(getString(R.string.fa_pay_finish), null, null)
                    }
                    // Purchase is sent only when the finish URL's cookies carry TradesOrderCode
                    // and it differs from the stored id; for example, stored "A1" with cookie "A1"
                    // sends nothing, while cookie "A2" sends and stores "A2".
                    val cookies = CookieHelper.getCookies(url)
                    val payReadySharedPrefs = PayReadySharedPrefs(requireContext())
                    if (cookies.containsKey("TradesOrderCode")) {
                        val tradesOrderCode = cookies["TradesOrderCode"]
                        if (tradesOrderCode != null && payReadySharedPrefs.getLastTransactionId() != tradesOrderCode) {
                            val uuid = AnalyticsManager.createFbUUID()
                            AnalyticsManager.getInstance().sendPurchase(context, cart, tradesOrderCode, uuid)
                            payReadySharedPrefs.setLastTransactionId(tradesOrderCode)
                            AppProxyLogger.getInstance(context)
                                .logPurchase(tradesOrderCode, AgathaGaPurchasePattern.TradesOrderCodeCookie.value)
                        }
                    }
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun saveAdTrackCookie() {
        // An existing ad-track id is written to the trace-fr cookie only while it is under 24
        // hours old; an expired or missing id is replaced by "direct" in both the helper and the
        // cookie.
        val adTrackingHelper = AdTrackingHelper(activity)
        CookieHelper.initCookieManager(activity)
        if (adTrackingHelper.hasAdTrackId()) {
            if (adTrackingHelper.isNotOver24Hour()) {
                CookieHelper.setCookie(TorlaNixWSConfig.getDomain(), "trace-fr", adTrackingHelper.adTrackId, NyConfigV2.getCookieExpiry(), "/")
            } else {
                adTrackingHelper.putAdTrackId("direct")
                CookieHelper.setCookie(TorlaNixWSConfig.getDomain(), "trace-fr", "direct", NyConfigV2.getCookieExpiry(), "/")
            }
        } else {
            adTrackingHelper.putAdTrackId("direct")
            CookieHelper.setCookie(TorlaNixWSConfig.getDomain(), "trace-fr", "direct", NyConfigV2.getCookieExpiry(), "/")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreate, so the cart is read again here to pick up its state for
        // checkout-step analytics.
        val activity = activity
        if (activity is OnShoppingCartErrorListener) {
            shoppingCartErrorListener = activity
        }
        shoppingCart = shoppingCartDataManager.getShoppingCart()
        shoppingCart?.let {
            AnalyticsManager.getInstance().sendCheckoutStep(3, getString(R.string.fa_payment_shipment))
            val payTypeStatisticsTypeDef = it.shoppingCartData?.selectedCheckoutPayTypeGroup?.statisticsTypeDef
            if (payTypeStatisticsTypeDef != null) {
                // One UUID is shared by the FB and general add-payment-info events so the two can
                // be matched.
                val uuid = AnalyticsManager.createFbUUID()
                AnalyticsManager.getInstance().sendFbAddPaymentInfo(activity, payTypeStatisticsTypeDef, uuid)
                AnalyticsManager.getInstance().sendAddPaymentInfo(payTypeStatisticsTypeDef, uuid)
            }
            val shippingProfileTypeDef =
                it.shoppingCartData?.selectedCheckoutShippingTypeGroup?.shippingProfileTypeDef
            if (shippingProfileTypeDef != null) {
                AnalyticsManager.getInstance().sendAddShippingInfo(shippingProfileTypeDef)
            }
        }
    }

    override fun onAttach(context: Context) {
        // Injection happens before super.onAttach so shoppingCartDataManager is ready when
        // onCreate reads it.
        ComponentProvider.getComponent().inject(this)
        super.onAttach(context)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    override fun onClickPaymentButton(payProcessDataStr: String, paymentType: String) {
        startPayment(payProcessDataStr, paymentType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cookie is written before super.onCreate, presumably before the parent can start
        // loading the page.
        reinitAdTrackCookieIfNeeded()
        shoppingCart = shoppingCartDataManager.getShoppingCart()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the returned root is used directly as the fragment's view.
        val shoppingBasePurchaseFinishView: View =
            inflater.inflate(com.torlanix.module.shoppingcart.R.layout.shoppingcart_write_info, null)

        val llRoot = shoppingBasePurchaseFinishView.findViewById<LinearLayout>(
            com.torlanix.module.shoppingcart.R.id.shoppingcart_write_info_root
        )

        topView = llRoot.findViewById(com.torlanix.module.shoppingcart.R.id.cl_shoppingcart_step_tab)
        val tv = llRoot.findViewById<TextView>(com.torlanix.module.shoppingcart.R.id.tv_shoppingcart_step3)
        val view = llRoot.findViewById<View>(com.torlanix.module.shoppingcart.R.id.view_shoppingcart_step3_progress)
        // The header's step-3 label and progress bar take the CMS primary color only when a
        // context is present.
        if (context != null) {
            tv.setTextColor(CmsColor.getInstance().getPrimaryColor())
            view.setBackgroundColor(CmsColor.getInstance().getPrimaryColor())
        }
        // The parent's web view is appended under the header inside the same root layout.
        llRoot.addView(super.onCreateView(inflater, container, savedInstanceState))

        // Registered only after super.onCreateView has created the web view; if webView is null,
        // no interface is added.
        webView?.addJavascriptInterface(this@PayReadyFragment, "android")

        return shoppingBasePurchaseFinishView
    }

    @JavascriptInterface
    override fun sendPurchaseEvent(transactionId: String) {
        if (isWebViewFlagEnabled) {
            return
        }

        val payReadySharedPrefs = PayReadySharedPrefs(requireContext())

        // This first log is written for every call, before any deduplication or URL check.
        AppProxyLogger.getInstance(
            requireContext()
        ).logPurchase(transactionId, AgathaGaPurchasePattern.JsInterfaceStart.value)

        lifecycleScope.launch(Dispatchers.Main) {
            // Reporting needs three things: a new transaction id, the web view currently on the
            // finish page, and a loaded cart; otherwise nothing is sent.
            if (payReadySharedPrefs.getLastTransactionId() != transactionId) {
                val currentUrl = webView?.url
                if (UrlChecker.isMatch(currentUrl, Constants.PAY_FINISH_URL_KEY)) {
                    shoppingCart?.let { cart ->
                        val uuid = AnalyticsManager.createFbUUID()
                        AnalyticsManager.getInstance()
                            .sendPurchase(requireContext(), cart, transactionId, uuid)
                        payReadySharedPrefs.setLastTransactionId(transactionId)

                        AppProxyLogger.getInstance(
                            requireContext()
                        ).logPurchase(transactionId, AgathaGaPurchasePattern.JsInterface.value)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    public fun sendTracking(payload: String?) {
        // Only active when web-side tracking is on, the reverse of the guard in sendPurchaseEvent.
        if (!isWebViewFlagEnabled) return

        val gson = Gson()
        // A blank or malformed payload turns into an empty event type, so no branch below runs.
        val wrapper = when {
            payload.isNullOrBlank() -> JsiEventPayload("", null, null)
            else -> try {
                gson.fromJson(payload, JsiEventPayload::class.java)
            } catch (e: JsonSyntaxException) {
                null
            } ?: JsiEventPayload("", null, null)
        }

        if (wrapper.eventType == "EcommercePurchase") {
            // Malformed purchase data ends the call silently.
            val event = try {
                gson.fromJson(wrapper.data, EcommercePurchaseEvent::class.java)
            } catch (e: JsonSyntaxException) {
                null
            } ?: return

            // Ids are compared case-insensitively; for example, stored "abc" and incoming "ABC"
            // count as the same purchase and nothing is sent.
            if (!webViewPrefs.getLastTransactionId().equals(event.transactionId, ignoreCase = true)) {
                webViewPrefs.setLastTransactionId(event.transactionId.orEmpty())
                AnalyticsManager.getInstance().sendEcommercePurchase(requireContext(), event)
            }
        }
    }

    private object Constants {
        const val RE_INIT_COOKIE_WITH_ADTRACK_ID = "reinit.cookie.with.adtrack.id"
        /**
         * Matched by UrlChecker against page URLs to detect the payment-finished page.
         */
        const val PAY_FINISH_URL_KEY = "/Pay/Finish"
    }

    companion object
}
