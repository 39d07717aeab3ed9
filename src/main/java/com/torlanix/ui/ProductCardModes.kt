package com.torlanix.ui

/** The list a product card is shown in, named in the card's click analytics. */
open class ProductCardListMode(val listName: String)

class HotSaleRankingListMode : ProductCardListMode("hot_sale_ranking")

/** The cards of a coupon's products. */
class ECouponDetailMode : ProductCardListMode("ecoupon_detail")

/** The cards of a free-shipping coupon's products. */
class ShippingFeeECouponDetailMode : ProductCardListMode("shipping_fee_ecoupon_detail")
