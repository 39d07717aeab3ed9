package com.torlanix.data.bffmodel.cms.attribute.banner

/** A banner picture: its alt text, image key, index, link and size. */
class MaterialListResponse(
    private val alt: String?,
    private val imageKey: String?,
    private val index: Int?,
    private val naviUrl: String?,
    private val size: MaterialSizeResponse?,
) {
    fun a(): String? = alt
    fun c(): String? = imageKey
    fun d(): Int? = index
    fun e(): String? = naviUrl
    fun f(): MaterialSizeResponse? = size
}

class MaterialSizeResponse(private val height: Int?, private val width: Int?) {
    fun a(): Int? = height
    fun b(): Int? = width
}
