package com.torlanix.data.model.salepage

import java.io.Serializable

/** The regular (subscription) order settings of a sale page. */
class SalePageRegularOrder(val regularOrderProvider: RegularOrderProvider? = null) : Serializable

/** Who delivers a regular order and how often, shown on the product page's pager. */
class RegularOrderProvider(val description: String = "") : Serializable

/** The smart tags of a sale page (tapping one searches for it). */
class SalePageSmartTagData(private val tags: List<String> = emptyList()) {
    fun getTags(): List<String> = tags
}
