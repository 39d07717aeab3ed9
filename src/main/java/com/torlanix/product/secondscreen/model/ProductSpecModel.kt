package com.torlanix.product.secondscreen.model

import com.torlanix.data.bffmodel.salepage.NotKeyProperty

/** The spec table of a sale page. */
class ProductSpecModel(private val properties: List<NotKeyProperty>) {
    /** The table's rows. */
    fun properties(): List<NotKeyProperty> = properties
}
