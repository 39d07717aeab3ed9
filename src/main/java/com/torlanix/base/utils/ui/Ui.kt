package com.torlanix.base.utils.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.graphics.toColorInt
import com.google.gson.JsonObject
import com.torlanix.TorlaNixApp

/** Toolbar elevations, in dp. */
enum class Elevation(val dp: Float) {
    LevelZero(0f), LevelOne(4f),

    /** Leaves the elevation as it is. */
    DontChange(-1f);

    companion object {
        /** Raises [view] to [elevation] (nothing for [DontChange]). */
        @JvmStatic
        fun elevate(view: View, elevation: Elevation) {
            if (elevation != DontChange) view.elevation = elevation.dp * view.resources.displayMetrics.density
        }
    }
}

object UiUtils {
    /** A text size given in dp as an sp value, so that it does not follow the user's font scale. */
    fun toTextSize(dp: Float, metrics: DisplayMetrics): Float = dp * metrics.density / metrics.scaledDensity

    @JvmStatic
    fun dpToPx(dp: Float, metrics: DisplayMetrics): Int = (dp * metrics.density + 0.5f).toInt()

    /** A dimension resource of the app, in pixels. */
    @JvmStatic
    fun getDimensionPixelSize(@DimenRes id: Int): Int = TorlaNixApp.getAppResources().getDimensionPixelSize(id)

    fun pxToDp(px: Float, metrics: DisplayMetrics): Float = px / metrics.density

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

/** The shop's theme colours from its app config (CmsColor object). */
class CmsColor private constructor() {
    private var header = "#FFFFFF"
    private var handle = "#333333"

    private var colorLock = false

    /** Keeps the current colours: a later [setup] (e.g. the next app config) changes nothing (debug menu). */
    fun setColorLock(lock: Boolean) {
        colorLock = lock
    }

    fun setup(colors: JsonObject?) {
        if (colorLock) return
        colors?.get("HeaderBackground")?.asString?.let { header = it }
        colors?.get("Handle")?.asString?.let { handle = it }
    }

    fun headerBackgroundColor(): Int = header.toColorInt()

    /** A text button ("more" links) in the selection colour. */
    fun setTextButtonColor(button: android.widget.TextView) = button.setTextColor(handleColor())

    /** The colour of selection marks (tab indicator, selected text). */
    fun handleColor(): Int = handle.toColorInt()

    /** The navigation icon over the product page's images: the selection colour. */
    fun getNavigationIconColor(): Int = handleColor()

    /** The floating chat button's background: the header colour. */
    fun getChatButtonTint(): Int = headerBackgroundColor()

    /** The chat glyph's colour: the selection colour. */
    fun getChatIconColor(): Int = handleColor()

    /** The colour of highlighted labels (an active filter): the selection colour. */
    fun getPrimaryColor(): Int = handleColor()

    /** Highlighted labels of lists (an active filter count). */
    val highlightColor: Int get() = handleColor()

    /** The text of tags (a search's hot keywords). */
    val tagTextColor: Int get() = handleColor()

    /** The action bar's text: the selection colour on the header colour. */
    fun getActionBarTextColor(): Int = handleColor()
    /** The toolbar's icons and title: the selection colour, on the header colour. */
    fun toolbarIconColor(): Int = handleColor()

    /** Icons on the page (e.g. the search button): the selection colour. */
    fun getIconColor(): Int = handleColor()

    /** The shop's theme colour of progress marks (e.g. the pull-to-refresh spinner). */
    fun getThemeColor(): Int = handleColor()

    /** A main button: the selection colour behind white text. */
    fun setButtonStyle(button: android.widget.TextView) {
        button.setBackgroundColor(handleColor())
        button.setTextColor(android.graphics.Color.WHITE)
    }

    companion object {
        private val instance = CmsColor()

        @JvmStatic
        fun getInstance() = instance
    }
}
