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
    fun bgColor(): String? = bgColor
    fun marginRight(): Int? = marginRight
    fun marginTop(): Int? = marginTop
    fun marginLeft(): Int? = marginLeft
    fun marginBottom(): Int? = marginBottom
    fun theme(): String? = theme
}

/** A module's title: its text, style and whether it shows. */
class TitleResponse(private val title: String?, private val textStyle: TextStyleResponse, private val isTurnOn: Boolean?) {
    fun title(): String? = title
    fun textStyle(): TextStyleResponse = textStyle
    fun isTurnOn(): Boolean? = isTurnOn
}

class TextStyleResponse(private val underline: Boolean, private val bold: Boolean, private val fontSize: Int) {
    fun underline(): Boolean = underline
    fun bold(): Boolean = bold
    fun fontSize(): Int = fontSize
}

/** A picture's size on phones. */
class MobileImageInfoResponse(private val height: Int?, private val width: Int?) {
    fun height(): Int? = height
    fun width(): Int? = width
}
