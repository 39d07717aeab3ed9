package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.font.FontFamily

/**
 * The app's icon font: a ligature font in which an icon's [names] entry, set in [fontFamily],
 * draws the icon.
 */
class IconFontFamily(val fontFamily: FontFamily, val names: List<String>) {
    companion object {
        fun create(fontFamily: FontFamily, names: List<String>): IconFontFamily = IconFontFamily(fontFamily, names)
    }
}

val LocalIconFontFamily = compositionLocalOf<IconFontFamily?> { null }
