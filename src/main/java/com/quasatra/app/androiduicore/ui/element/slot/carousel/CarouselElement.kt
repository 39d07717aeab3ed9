package com.quasatra.app.androiduicore.ui.element.slot.carousel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.morpheus.model.valueobject.CarouselElementModel
import com.quasatra.app.morpheus.model.valueobject.Style
import kotlinx.coroutines.delay

/**
 * A carousel with its slides ([items]), its previous/next controls and the node that places it
 * ([itemsContainer]).
 */
data class DCCarouselInfo(
    override val model: CarouselElementModel?,
    override val style: Style?,
    val prevItems: @Composable () -> Unit = {},
    val nextItems: @Composable () -> Unit = {},
    val items: List<@Composable () -> Unit> = emptyList(),
    val itemsContainer: @Composable () -> Unit = {},
) : DCElementUIInfo

@Composable
fun RenderCarouselElement(info: DCCarouselInfo) {
    ElementFrame(info, "Carousel") {
        DCCarousel(info.model, info.prevItems, info.nextItems, info.items, info.itemsContainer)
    }
}

/** Guards a carousel against starting a second scroll while one runs. */
class InfiniteAutoScrollState {
    var isScrolling by mutableStateOf(false)
}

/**
 * A pager over [pageCount] slides; [enabled] makes it loop by paging over many copies of them,
 * starting in the middle.
 */
class InfinitePagerStateHolder(val pagerState: PagerState, val enabled: Boolean, val pageCount: () -> Int) {
    /** The slide a pager page shows. */
    fun transformToExactPage(page: Int): Int = if (pageCount() == 0) 0 else Math.floorMod(page, pageCount())
}

private const val LOOP_COPIES = 1000

@Composable
fun rememberInfinitePagerStateHolder(enabled: Boolean, initialPage: Int, pageCount: () -> Int): InfinitePagerStateHolder {
    val start = if (enabled) LOOP_COPIES / 2 * pageCount() + initialPage else initialPage
    val pagerState = rememberPagerState(start) { if (enabled) LOOP_COPIES * pageCount() else pageCount() }
    return remember(pagerState, enabled) { InfinitePagerStateHolder(pagerState, enabled, pageCount) }
}

/** The page after the current one; without looping the last slide goes back to the first. */
private fun InfinitePagerStateHolder.nextPage(): Int =
    if (enabled) pagerState.currentPage + 1 else (pagerState.currentPage + 1) % pageCount().coerceAtLeast(1)

/**
 * While [enable], moves to the next slide [delayTime] ms after each slide settles.
 */
@Composable
fun infiniteAutoScroll(enable: Boolean, delayTime: Long, pagerStateHolder: InfinitePagerStateHolder) {
    val pagerState = pagerStateHolder.pagerState
    LaunchedEffect(enable, delayTime, pagerState.settledPage) {
        if (!enable || pagerStateHolder.pageCount() < 2) return@LaunchedEffect
        delay(delayTime)
        pagerState.animateScrollToPage(pagerStateHolder.nextPage())
    }
}

suspend fun scrollToPrevious(holder: InfinitePagerStateHolder, autoScrollState: InfiniteAutoScrollState) {
    if (autoScrollState.isScrolling) return
    autoScrollState.isScrolling = true
    val previous = holder.pagerState.currentPage - 1
    holder.pagerState.animateScrollToPage(if (previous < 0) holder.pageCount() - 1 else previous)
    autoScrollState.isScrolling = false
}

suspend fun scrollToNext(holder: InfinitePagerStateHolder, items: List<@Composable () -> Unit>, autoScrollState: InfiniteAutoScrollState) {
    if (autoScrollState.isScrolling || items.isEmpty()) return
    autoScrollState.isScrolling = true
    holder.pagerState.animateScrollToPage(holder.nextPage())
    autoScrollState.isScrolling = false
}

/** One dot a slide, the current one dark; described as "slide N of M". */
@Composable
fun InfiniteDotIndicator(modifier: Modifier, pagerStateHolder: InfinitePagerStateHolder) {
    Indicator(modifier, pagerStateHolder) { selected -> Modifier.size(8.dp).background(if (selected) Color.DarkGray else Color.LightGray, CircleShape) }
}

/** One short line a slide, the current one dark. */
@Composable
fun InfiniteLineIndicator(modifier: Modifier, pagerStateHolder: InfinitePagerStateHolder) {
    Indicator(modifier, pagerStateHolder) { selected -> Modifier.size(16.dp, 3.dp).background(if (selected) Color.DarkGray else Color.LightGray) }
}

@Composable
private fun Indicator(modifier: Modifier, holder: InfinitePagerStateHolder, mark: (Boolean) -> Modifier) {
    val count = holder.pageCount()
    val current = holder.transformToExactPage(holder.pagerState.currentPage)
    Row(
        modifier.padding(8.dp).semantics { contentDescription = "slide ${current + 1} of $count" },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        repeat(count) { Box(mark(it == current)) }
    }
}
