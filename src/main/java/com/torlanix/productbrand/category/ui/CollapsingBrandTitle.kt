package com.torlanix.productbrand.category.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

private fun lerp(from: Float, to: Float, fraction: Float) = from + (to - from) * fraction

/**
 * Measures a brand page's title as its header collapses ([collapseFraction] 0 expanded, 1 collapsed): the title
 * keeps [endPadding] px free on its right, its height (kept in [titleHeight]) goes from [expandedHeight] to
 * [collapsedHeight] px, and it moves from [expandedStart] to [collapsedStart] px, on the bottom of that height.
 * Java's measure lambda calls it with the boxed [constraints], so its name is kept unmangled.
 */
@JvmName("measureCollapsingTitle")
fun measureCollapsingTitle(
    expandedHeight: Float,
    titleHeight: MutableState<Int>,
    collapseFraction: State<Float>,
    collapsedHeight: Float,
    expandedStart: Float,
    collapsedStart: Float,
    endPadding: Int,
    scope: MeasureScope,
    measurable: Measurable,
    boxedConstraints: Constraints?,
): MeasureResult {
    val constraints = requireNotNull(boxedConstraints)
    val fraction = collapseFraction.value.coerceIn(0f, 1f)
    val start = lerp(expandedStart, collapsedStart, fraction).toInt()
    val maxWidth = (constraints.maxWidth - start - endPadding).coerceAtLeast(0)
    val placeable = measurable.measure(Constraints(maxWidth = maxWidth))
    titleHeight.value = placeable.height
    val height = maxOf(lerp(expandedHeight, collapsedHeight, fraction).toInt(), placeable.height)
    return scope.layout(constraints.maxWidth, height) { placeable.place(start, height - placeable.height) }
}

/** A brand page's title over its collapsing header. */
@Composable
fun CollapsingBrandTitle(title: String, collapseFraction: State<Float>, modifier: Modifier = Modifier) {
    val titleHeight = remember { mutableIntStateOf(0) }
    val px = with(LocalDensity.current) { 1.dp.toPx() }
    @Suppress("UNCHECKED_CAST")
    val measure = CollapsingBrandTitleLambda(96 * px, titleHeight, collapseFraction, 56 * px, 16 * px, 56 * px, (16 * px).toInt())
        as MeasureScope.(Measurable, Constraints) -> MeasureResult
    Text(title, modifier.layout(measure))
}
