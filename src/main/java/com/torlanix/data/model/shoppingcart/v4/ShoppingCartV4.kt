package com.torlanix.data.model.shoppingcart.v4

import com.google.gson.annotations.SerializedName

/** The device's shopping cart as the server describes it for the checkout. */
class ShoppingCartV4(@SerializedName("ShoppingCartData") val shoppingCartData: ShoppingCartData?)

class ShoppingCartData(
    @SerializedName("SelectedCheckoutPayTypeGroup") val selectedCheckoutPayTypeGroup: CheckoutPayTypeGroup?,
    @SerializedName("SelectedCheckoutShippingTypeGroup") val selectedCheckoutShippingTypeGroup: CheckoutShippingTypeGroup?,
    @SerializedName("SalePageList") val salePageList: List<ShoppingCartSalePage>?,
    @SerializedName("TotalPayment") val totalPayment: Double,
    @SerializedName("Currency") val currency: String?,
)

/** The chosen payment; [statisticsTypeDef] names it for analytics (e.g. "AliPay"). */
class CheckoutPayTypeGroup(@SerializedName("StatisticsTypeDef") val statisticsTypeDef: String?)

/** The chosen delivery; [shippingProfileTypeDef] names it for analytics. */
class CheckoutShippingTypeGroup(@SerializedName("ShippingProfileTypeDef") val shippingProfileTypeDef: String?)

/** A sale page in the cart with its promotions and the gifts that come with it. */
class ShoppingCartSalePage(
    @SerializedName("SalePageId") val salePageId: Int,
    @SerializedName("Title") val title: String,
    @SerializedName("Qty") val qty: Int,
    @SerializedName("Price") val price: Double,
    @SerializedName("PromotionList") val promotionList: List<SalePagePromotionList>?,
    @SerializedName("GiftList") val giftList: List<SalePageGiftList>?,
)

/** A promotion of a sale page in the cart: its condition and discount types and whether the cart meets it. */
class SalePagePromotionList(
    @SerializedName("PromotionId") val promotionId: Int,
    @SerializedName("Title") val title: String,
    @SerializedName("PromotionConditionTypeDef") val promotionConditionTypeDef: String,
    @SerializedName("PromotionConditionDiscountTypeDef") val promotionConditionDiscountTypeDef: String,
    @SerializedName("IsPromotionEngine") val isPromotionEngine: Boolean,
    @get:JvmName("getIsConditionMatched") @SerializedName("IsConditionMatched") val isConditionMatched: Boolean,
)

/** A gift that comes with a sale page, and how many are left. */
class SalePageGiftList(
    @SerializedName("Title") val title: String,
    @SerializedName("SellingQty") val sellingQty: Int,
)
