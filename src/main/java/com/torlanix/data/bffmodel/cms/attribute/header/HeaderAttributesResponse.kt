/*
 * Read-only holders for a header module's two banner groups; either group and its materials list
 * may be null, so callers check both levels.
 */
package com.torlanix.data.bffmodel.cms.attribute.header

import com.torlanix.data.bffmodel.cms.attribute.banner.MaterialListResponse

/** A header B module: its carousel and its static banners. */
class HeaderAttributesResponse(private val carousel: MaterialGroupResponse?, private val banner: MaterialGroupResponse?) {
    fun carousel(): MaterialGroupResponse? = carousel
    fun banner(): MaterialGroupResponse? = banner
}

class MaterialGroupResponse(private val materials: List<MaterialListResponse>?) {
    fun materials(): List<MaterialListResponse>? = materials
}
