package com.torlanix.base.views.overlapimage

/** An image of the product page's pager; [getUrl] is protocol-relative ("//host/images/shirt.png"). */
class OverlapImage(private val url: String) {
    fun getUrl(): String = url
}
