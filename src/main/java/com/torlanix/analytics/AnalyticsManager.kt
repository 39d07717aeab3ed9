package com.torlanix.analytics

import android.app.Activity
import android.content.Context
import com.torlanix.data.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.nineyiwebview.jsievent.track.EcommercePurchaseEvent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.torlanix.TorlaNixApp
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper
import java.util.UUID

/** The app's analytics events, sent to Firebase Analytics. */
class AnalyticsManager private constructor() {
    private val firebase get() = FirebaseAnalytics.getInstance(TorlaNixApp.getAppContext())

    fun trackMainPageOpen() = firebase.logEvent("main_page_open", null)

    /** A click: what was clicked ([category], [action], [label]) on which [page], with its item id and link. */
    fun trackClickEvent(category: String?, action: String?, label: String?, page: String?, itemId: String?, url: String?) {
        val params = Bundle()
        mapOf("category" to category, "action" to action, "label" to label, "page" to page, "item_id" to itemId, "url" to url)
            .forEach { (key, value) -> if (value != null) params.putString(key, value) }
        firebase.logEvent("click", params)
    }

    private fun log(event: String, vararg values: Pair<String, Any?>) {
        val params = Bundle()
        values.forEach { (key, value) -> if (value != null) params.putString(key, value.toString()) }
        firebase.logEvent(event, params)
    }

    /** A content item ([contentType], [itemId], [itemName]) was selected on [page] ([label]), leading to [contentLink]. */
    fun sendSelectContent(contentType: String, itemId: String, itemName: String, page: String, label: String?, contentLink: String) =
        log("select_content", "content_type" to contentType, "item_id" to itemId, "item_name" to itemName, "page" to page, "label" to label, "link" to contentLink)

    /** A list's order was changed to [orderType] on [page]. */
    fun sendOrderByEvent(orderType: String, page: String) = log("sort", "order_type" to orderType, "page" to page)

    /** A category list of [categoryName] ([categoryId]) was viewed on [page]. */
    fun sendCategoryPageView(page: String, categoryName: String?, categoryId: String) =
        log("view_item_list", "page" to page, "item_list_name" to categoryName, "item_list_id" to categoryId)

    /** A product card was tapped: the card's list ([category]), product and the list it was in. */
    fun sendProductCardClickEvent(
        category: String, salePageId: String, title: String?, page: String, listId: String, listName: String?,
        price: String?, brand: String?, variant: String?,
    ) = log("select_item", "category" to category, "item_id" to salePageId, "item_name" to title, "page" to page,
        "item_list_id" to listId, "item_list_name" to listName, "price" to price, "item_brand" to brand, "item_variant" to variant)

    /** A list filter was applied. */
    fun sendFilterEvent(payment: String, shipping: String, fromPrice: Double?, toPrice: Double?, parameters: String, currency: String, page: String?) =
        log("filter", "payment" to payment, "shipping" to shipping, "price_from" to fromPrice, "price_to" to toPrice,
            "parameters" to parameters, "currency" to currency, "page" to page)

    /** Recommended products were shown. */
    fun sendRecommendImpression(recommendData: RecommendProductWrapper) =
        log("view_promotion", "promotion_name" to recommendData.titleText, "items" to recommendData.products.joinToString { it.salePageId.toString() })

    /** A category of [module] was tapped on [page]. */
    fun sendCategoryClickEvent(module: String, categoryId: String, categoryName: String, page: String, label: String?, url: String?) =
        log("select_category", "module" to module, "category_id" to categoryId, "category_name" to categoryName, "page" to page,
            "label" to label, "url" to url)

    /** A search of [searchType] ran; [uuid] ties it to its result's events. */
    fun trackSearch(context: Context?, searchType: String, uuid: String) = log("search", "search_term" to searchType, "search_id" to uuid)

    /** Recommended products were shown on a page without result. */
    fun trackRecommendProducts(data: RecommendProductWrapper) = sendRecommendImpression(data)

    /** A screen was shown: its [screenName], with the [screenClass] and [itemId] it shows when given. */
    fun sendScreenView(screenName: String, screenClass: String?, itemId: String?) {
        val params = Bundle().apply { putString("screen_name", screenName) }
        screenClass?.let { params.putString("screen_class", it) }
        itemId?.let { params.putString("item_id", it) }
        firebase.logEvent("screen_view", params)
    }
    /** A screen shown: its analytics name, its title and where it was opened from ([source]). */
    fun logScreenView(screenName: String, title: String, source: String?) =
        firebase.logEvent("screen_view", bundleOf("screen_name" to screenName, "title" to title, "source" to source))

    /** A switch on [page] to [value] (e.g. a currency) under [locale], from [viewType], with its [item] and [url]. */
    fun logSwitchEvent(page: String, value: String, locale: String, viewType: String, item: String?, url: String?) =
        firebase.logEvent("switch", bundleOf("page" to page, "value" to value, "locale" to locale, "view_type" to viewType, "item" to item, "url" to url))

    /** A GA-style event: [category], [action] and optional [label]. */
    @JvmOverloads
    fun sendGaEvent(category: String, action: String, label: String? = null) = log("ga_event", "category" to category, "action" to action, "label" to label)

    /** An event of [name] on [page] about [itemId]. */
    fun sendFaEvent(name: String, category: String?, action: String?, page: String, itemId: String, url: String?) =
        log(name, "category" to category, "action" to action, "page" to page, "item_id" to itemId, "url" to url)

    /** A product page was viewed (Facebook's view-content event). */
    fun sendFbViewContent(context: Context, price: Double, categoryId: Int, salePageId: Int, title: String?, source: String?, referenceId: String) =
        log("fb_view_content", "price" to price, "category_id" to categoryId, "item_id" to salePageId, "item_name" to title, "source" to source, "reference_id" to referenceId)

    /** A product page was viewed (view_item). */
    fun sendViewItem(title: String?, salePageId: String, price: Double, pageType: String, categoryName: String?, categoryId: Int, imageUrl: String, isAvailable: Boolean, referenceId: String) =
        log("view_item", "item_name" to title, "item_id" to salePageId, "price" to price, "page_type" to pageType, "item_category" to categoryName,
            "item_category_id" to categoryId, "image" to imageUrl, "available" to isAvailable, "reference_id" to referenceId)

    /** A staff board card was opened from [page] ([pageId]). */
    fun sendStaffBoardSelectEvent(category: String?, module: String, cardId: String, target: String, page: String, pageId: String, url: String, board: String) =
        log("select_content", "category" to category, "module" to module, "item_id" to cardId, "target" to target, "page" to page,
            "page_id" to pageId, "url" to url, "board" to board)
    /** A plain event: what happened ([action]) in which [category], with a [label]. */
    fun trackEvent(category: String, action: String, label: String?) = log("event", "category" to category, "action" to action, "label" to label)

    /** A notify message was tapped in [source]: its texts, its target's push code and the push's campaign data ([cbd]). */
    fun trackNotificationClick(title: String?, content: String?, source: String, targetTypeCode: String?, cbd: String?) =
        log("notification_click", "title" to title, "content" to content, "source" to source, "target_type" to targetTypeCode, "cbd" to cbd)

    /** An item of a list was picked: [itemName] ([itemId]) of [itemCategory] in [listName], with its [price] and [url]. */
    fun sendSelectItemEvent(itemName: String, itemId: String?, itemCategory: String, listName: String, price: String?, url: String?) =
        log("select_item", "item_name" to itemName, "item_id" to itemId, "item_category" to itemCategory, "item_list_name" to listName,
            "price" to price, "url" to url)

    /** Something was shared through [method]: [itemId] ([itemName]) of [contentType], [pageId], as [link]. */
    fun trackShare(method: String, itemId: String?, itemName: String?, contentType: String, pageId: String?, link: String) =
        log("share", "method" to method, "item_id" to itemId, "item_name" to itemName, "content_type" to contentType, "page_id" to pageId, "link" to link)
    /** A login by [method] reached [status], [elapsedMs] after the login page opened; [uuid] ties the login's events. */
    fun trackLogin(method: String, status: String, elapsedMs: Long, uuid: String) =
        log("login", "method" to method, "status" to status, "elapsed_ms" to elapsedMs, "login_id" to uuid)

    /** The phone number a member logged in with. */
    fun trackPhoneNumber(countryCode: String, phoneNumber: String) = log("login_phone", "country_code" to countryCode, "phone" to phoneNumber)

    /** The logged-in member's user properties (empty ones left out). */
    fun setUserInfo(context: Context, memberCode: String?, phoneNumber: String?, countryCode: String?) {
        mapOf("member_code" to memberCode, "phone" to phoneNumber, "country_code" to countryCode)
            .forEach { (key, value) -> firebase.setUserProperty(key, value) }
    }

    /** A page of the checkout was shown (its analytics name). */
    fun sendGaScreen(screenName: String) = log("page_view", "page" to screenName)

    /** A screen of the checkout was shown: its name, with its class and item when given. */
    fun sendFaScreen(screenName: String, screenClass: String?, itemId: String?) = sendScreenView(screenName, screenClass, itemId)

    /** An order [transactionId] of [cart] was placed; [uuid] ties its events. */
    fun sendPurchase(context: Context, cart: ShoppingCartV4, transactionId: String, uuid: String) {
        val data = cart.shoppingCartData
        log("purchase", "transaction_id" to transactionId, "value" to data?.totalPayment, "currency" to data?.currency,
            "items" to data?.salePageList?.joinToString { "${it.salePageId}x${it.qty}" }, "event_id" to uuid)
    }

    /** The checkout reached [step] ([option]: what the step is). */
    fun sendCheckoutStep(step: Int, option: String) = log("checkout_progress", "checkout_step" to step, "checkout_option" to option)

    /** The payment was chosen ([payType]), as the ads' analytics hear it. */
    fun sendFbAddPaymentInfo(activity: Activity?, payType: String, uuid: String) = log("fb_add_payment_info", "payment_type" to payType, "event_id" to uuid)

    fun sendAddPaymentInfo(payType: String, uuid: String) = log("add_payment_info", "payment_type" to payType, "event_id" to uuid)

    fun sendAddShippingInfo(shippingType: String) = log("add_shipping_info", "shipping_tier" to shippingType)

    /** A purchase that a web page reported. */
    fun sendEcommercePurchase(context: Context, event: EcommercePurchaseEvent) =
        log("purchase", "transaction_id" to event.transactionId, "value" to event.value, "currency" to event.currency)

    /** The value put in the cart: [quantity] of sale page [salePageId] at [price]. */
    fun trackCartValue(price: Double, salePageId: Int, title: String, quantity: Int) =
        log("cart_value", "value" to price * quantity, "item_id" to salePageId, "item_name" to title, "quantity" to quantity)

    /** Facebook's AddToCart of [quantity] of a sale page; [uuid] is the event's id, shared with [trackAddToCartItem]. */
    fun trackFbAddToCart(context: Context, price: Double, categoryId: Int, salePageId: Int, title: String?, quantity: Int, uuid: String) =
        log("fb_add_to_cart", "value" to price * quantity, "category_id" to categoryId, "item_id" to salePageId, "item_name" to title, "event_id" to uuid)

    /** Facebook's InitiatedCheckout, as [trackFbAddToCart]. */
    fun trackFbCheckout(context: Context, price: Double, categoryId: Int, salePageId: Int, title: String?, quantity: Int, uuid: String) =
        log("fb_initiated_checkout", "value" to price * quantity, "category_id" to categoryId, "item_id" to salePageId, "item_name" to title, "event_id" to uuid)

    /** An add to cart of [quantity] of SKU [skuId] ([variant]) of sale page [salePageId], from [page]. */
    fun trackAddToCartItem(
        quantity: Int, salePageId: String, title: String?, price: Double, skuId: String, variant: String, page: String,
        categoryName: String?, imageUrl: String, categoryId: String, uuid: String, coupon: String?, promotionId: String?, listName: String?,
    ) = log(
        "add_to_cart", "quantity" to quantity, "item_id" to salePageId, "item_name" to title, "price" to price, "sku" to skuId, "variant" to variant,
        "page" to page, "item_category" to categoryName, "image" to imageUrl, "item_category_id" to categoryId, "event_id" to uuid,
        "coupon" to coupon, "promotion_id" to promotionId, "item_list_name" to listName,
    )

    private fun bundleOf(vararg pairs: Pair<String, String?>) =
        Bundle().apply { pairs.forEach { (key, value) -> if (value != null) putString(key, value) } }

    companion object {
        private val instance = AnalyticsManager()

        /** A new id for one search and the events of its result. */
        @JvmStatic
        fun createFbUUID(): String = UUID.randomUUID().toString()

        @JvmStatic
        fun getInstance() = instance
    }
}
