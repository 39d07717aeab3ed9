package com.torlanix.data.bffmodel.cms.attribute.common

/** A module's space: background colour, margins (dp) and theme. */
class SpaceResponse(
    private val bgColor: String?,
    private val marginRight: Int?,
    private val marginTop: Int?,
    private val marginLeft: Int?,
    private val marginBottom: Int?,
    private val theme: String?,
) {
    fun a(): String? = bgColor
    fun d(): Int? = marginRight
    fun e(): Int? = marginTop
    fun f(): Int? = marginLeft
    fun g(): Int? = marginBottom
    fun h(): String? = theme
}

/** A module's title: its text, style and whether it shows. */
class TitleResponse(private val title: String?, private val textStyle: TextStyleResponse, private val isTurnOn: Boolean?) {
    fun a(): String? = title
    fun b(): TextStyleResponse = textStyle
    fun d(): Boolean? = isTurnOn
}

class TextStyleResponse(private val underline: Boolean, private val bold: Boolean, private val fontSize: Int) {
    fun a(): Boolean = underline
    fun b(): Boolean = bold
    fun c(): Int = fontSize
}

/** A picture's size on phones. */
class MobileImageInfoResponse(private val height: Int?, private val width: Int?) {
    fun a(): Int? = height
    fun b(): Int? = width
}
