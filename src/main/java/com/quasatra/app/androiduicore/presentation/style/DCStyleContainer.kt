/*
 * Draws content inside a Box built from a Style. The margin is outer padding, the width and height
 * are fixed dp or a percent, the corners are rounded, the background is clipped to that shape and
 * the padding is inner. It also passes the element type, justify and items down through
 * LocalDCStyleLayoutContext. A null style gives zero spacing, no size constraint, square corners
 * and no background. The helpers parse colors and convert dp to pixels.
 */
package com.quasatra.app.androiduicore.presentation.style

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.context.DCStyleLayoutContext
import com.quasatra.app.androiduicore.presentation.context.LocalDCStyleLayoutContext
import com.quasatra.app.morpheus.model.valueobject.DpSizeUnit
import com.quasatra.app.morpheus.model.valueobject.PercentSizeUnit
import com.quasatra.app.morpheus.model.valueobject.SizeUnit
import com.quasatra.app.morpheus.model.valueobject.Spacing
import com.quasatra.app.morpheus.model.valueobject.Style

/**
 * Applies [style] around [content]: margin, size, rounded background, padding; and tells the
 * content how to place its children (LocalDCStyleLayoutContext, with the [elementType] the style
 * was written for).
 */
@Composable
fun DCStyleContainer(elementType: String? = null, style: Style?, content: @Composable () -> Unit) {
    // A null borderRadius gives 0.dp, a square shape; clip and background share this shape so the
    // background matches the clipped corners.
    val shape = RoundedCornerShape((style?.borderRadius ?: 0).dp)
    // The order matters here. The margin padding comes first, so the size applies inside it: a
    // 100.dp width with a 10.dp start margin takes 110.dp, and 50 percent fills half the space
    // left after the margin. Clip and background come after the size, so they cover the sized box
    // but not the margin. The inner padding comes last, so it sits within the background.
    val modifier = Modifier
        .padding(style?.margin.toPadding())
        .axisSize(style?.sizing?.width, horizontal = true)
        .axisSize(style?.sizing?.height, horizontal = false)
        .clip(shape)
        .then(parseColor(style?.backgroundColor)?.let { Modifier.background(it, shape) } ?: Modifier)
        .padding(style?.padding.toPadding())
    // With a null style, children still get the elementType, but justify and items are null.
    CompositionLocalProvider(LocalDCStyleLayoutContext provides DCStyleLayoutContext(elementType, style?.justify, style?.items)) {
        // TopStart places content that sets no alignment of its own at the top start corner of the
        // padded area.
        Box(modifier, contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}

/**
 * A null Spacing or null side becomes 0.dp; arguments go in start, top, end, bottom order.
 */
private fun Spacing?.toPadding() = PaddingValues((this?.start ?: 0).dp, (this?.top ?: 0).dp, (this?.end ?: 0).dp, (this?.bottom ?: 0).dp)

/** A fixed or percent [size] along one axis; auto leaves the size to the content. */
private fun Modifier.axisSize(size: SizeUnit?, horizontal: Boolean): Modifier = when (size) {
    is DpSizeUnit -> if (horizontal) width(size.value.dp) else height(size.value.dp)
    is PercentSizeUnit -> if (horizontal) fillMaxWidth(size.value / 100f) else fillMaxHeight(size.value / 100f)
    else -> this
}

/** "#RRGGBB" or "#AARRGGBB" as a color; anything else gives null. */
fun parseColor(value: String?): Color? =
    value?.removePrefix("#")?.toLongOrNull(16)?.let { if (value.length <= 7) Color(0xFF000000 or it) else Color(it) }

/**
 * This is composable because it reads LocalDensity; for example, 16.dp at density 2.0 gives 32f.
 */
@Composable
fun dpToPx(dp: Dp): Float = with(LocalDensity.current) { dp.toPx() }
