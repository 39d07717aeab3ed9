package com.torlanix.category

import com.torlanix.R
import com.torlanix.base.enumator.IOrderByEnum

/** The orders of a category list: [getOrderType] is the server's sort, [getResourceId] the label. */
enum class OrderByEnum(private val orderType: String, private val resourceId: Int) : IOrderByEnum {
    Curator("Curator", R.string.salepage_order_curator),
    Newest("Newest", R.string.salepage_order_newest),
    Sales("Sales", R.string.salepage_order_sales),
    PriceHighToLow("PriceHighToLow", R.string.salepage_order_price_high),
    PriceLowToHigh("PriceLowToHigh", R.string.salepage_order_price_low);

    override fun getOrderType(): String = orderType

    override fun getResourceId(): Int = resourceId

    companion object {
        /** The order of this server sort name, or null for an unknown or missing one. */
        @JvmStatic
        fun getByOrderType(orderType: String?): IOrderByEnum? = entries.firstOrNull { it.orderType == orderType }
    }
}

/** Called with the order picked in the order sheet. */
fun interface OrderListItemClickListener {
    fun onOrderItemClick(item: IOrderByEnum)
}

/** How a list shows its cards. */
enum class SalePageListMode { GRID, LARGE, LIST }

/** The orders of a search result; [DEFAULT] is the relevance order. Kotlin reads them as properties too. */
enum class SearchOrderByEnum(private val type: String, private val labelId: Int) : IOrderByEnum {
    DEFAULT("Default", R.string.salepage_order_curator),
    Newest("Newest", R.string.salepage_order_newest),
    Sales("Sales", R.string.salepage_order_sales),
    PriceHighToLow("PriceHighToLow", R.string.salepage_order_price_high),
    PriceLowToHigh("PriceLowToHigh", R.string.salepage_order_price_low);

    @get:JvmName("orderTypeValue")
    val orderType: String get() = type

    @get:JvmName("resourceIdValue")
    val resourceId: Int get() = labelId

    override fun getOrderType(): String = type

    override fun getResourceId(): Int = labelId
}
