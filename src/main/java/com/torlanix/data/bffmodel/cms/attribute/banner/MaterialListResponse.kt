package com.torlanix.data.bffmodel.cms.attribute.banner

/** A banner picture: its alt text, image key, index, link and size. */
class MaterialListResponse(
    private val alt: String?,
    private val imageKey: String?,
    private val index: Int?,
    private val naviUrl: String?,
    private val size: MaterialSizeResponse?,
) {
    fun alt(): String? = alt
    fun imageKey(): String? = imageKey
    fun index(): Int? = index
    fun naviUrl(): String? = naviUrl
    fun size(): MaterialSizeResponse? = size
}

class MaterialSizeResponse(private val height: Int?, private val width: Int?) {
    fun height(): Int? = height
    fun width(): Int? = width
}
