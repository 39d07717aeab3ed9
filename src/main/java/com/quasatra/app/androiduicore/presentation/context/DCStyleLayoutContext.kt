package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.compositionLocalOf

/**
 * The placement a style container gives its content: the element type the style was written for
 * and its justify/items values.
 */
data class DCStyleLayoutContext(val fromElementType: String?, val justify: String?, val items: String?)

val LocalDCStyleLayoutContext = compositionLocalOf { DCStyleLayoutContext(null, null, null) }
