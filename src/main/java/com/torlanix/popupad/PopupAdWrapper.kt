package com.torlanix.popupad

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The shop's popup ad: its image, link, display times a day and countdown seconds (0: a close button instead).
 * An empty [ImageUrl] means there is no ad.
 */
@Parcelize
class PopupAdWrapper(
    private val AdCode: String = "",
    private val ImageUrl: String = "",
    private val LinkUrl: String? = null,
    private val Name: String? = null,
    private val Category: String? = null,
    private val DisplayTimes: Int = 0,
    private val ImageRatio: Float = 1f,
    private val CountDownSeconds: Int = 0,
) : Parcelable {
    fun getAdCode(): String = AdCode
    fun getImageUrl(): String = ImageUrl
    fun getDisplayTimes(): Int = DisplayTimes
    fun getLinkUrl(): String? = LinkUrl
    fun getName(): String? = Name
    fun getCategory(): String? = Category
    fun getImageRatio(): Float = ImageRatio
    fun getCountDownSeconds(): Int = CountDownSeconds
}
