/*
 * Renders a horizontally paged carousel of caller-supplied composables, with an optional page
 * indicator, auto-play and previous/next buttons. DCCarousel does not draw the pager itself: it
 * wraps CarouselContent as the single entry of a SlotItemsMeta handed to SlotContentProvider, and
 * composes only itemContainer. Inside CarouselContent, each pager page is mapped by the pager
 * state holder to an index into items. Auto-play waits until the skeleton state is Dismiss and the
 * item render tracker has reported completion, a gate held in isLoaded. The previous/next taps
 * launch scrolls on the composition's coroutine scope and share one autoScrollState.
 */
package com.quasatra.app.androiduicore.ui.element.slot.carousel

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.context.ComponentIndexProvider
import com.quasatra.app.androiduicore.presentation.context.ElementRenderTrackerProvider
import com.quasatra.app.androiduicore.presentation.context.LocalSkeletonHost
import com.quasatra.app.androiduicore.presentation.context.RenderState
import com.quasatra.app.androiduicore.presentation.context.RenderStatusTrigger
import com.quasatra.app.androiduicore.presentation.context.SkeletonState
import com.quasatra.app.androiduicore.presentation.context.SlotContentProvider
import com.quasatra.app.androiduicore.presentation.context.SlotItemsMeta
import com.quasatra.app.morpheus.model.valueobject.CarouselElementModel
import com.quasatra.app.morpheus.model.valueobject.IndicatorType
import com.quasatra.app.morpheus.model.valueobject.PreNextType

import kotlinx.coroutines.launch

@Composable
fun DCCarousel(
    model: CarouselElementModel? = null,
    prevItems: @Composable () -> Unit,
    nextItems: @Composable () -> Unit,
    list: List<@Composable () -> Unit> = emptyList(),
    itemContainer: @Composable () -> Unit = {},
) {
    SlotContentProvider(
        slotItemsMeta = SlotItemsMeta(
            listOf { CarouselContent(model, list, prevItems, nextItems) },
            elementType = model?.elementType,
        )
    ) {
        itemContainer()
    }
}

@Composable
private fun CarouselContent(
    model: CarouselElementModel?,
    items: List<@Composable () -> Unit>,
    prevItems: @Composable () -> Unit,
    nextItems: @Composable () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    // Remembered so the same instance survives recomposition and is shared by both the previous
    // and next click handlers.
    val autoScrollState = remember { InfiniteAutoScrollState() }
    val skeletonState = LocalSkeletonHost.current.skeletonStateFlow.collectAsState()

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // Looping needs at least two items, and a null model counts as false. For example, one
        // item with infiniteLoop set to true still gives false.
        val infiniteLoop = items.size > 1 && (model?.infiniteLoop ?: false)
        val pagerStateHolder = rememberInfinitePagerStateHolder(enabled = infiniteLoop, 0) { items.size }
        var carouselItemsRenderState by remember { mutableStateOf(RenderState.START) }
        var isLoaded by remember { mutableStateOf(false) }
        // A null model or null autoPlay defaults to true, but playback still waits for isLoaded.
        // The delay passed below is autoPlayDelay multiplied by 1000, so a null delay gives 1000
        // and a value of 3 gives 3000.
        val autoPlayState = rememberUpdatedState(isLoaded && (model?.autoPlay ?: true))

        RenderStatusTrigger(carouselItemsRenderState)

        // Restarts whenever either key changes. isLoaded is only ever set to true here and is
        // never reset, so once both conditions have held, auto-play stays allowed for the life of
        // this composition.
        LaunchedEffect(skeletonState.value, carouselItemsRenderState) {
            if (skeletonState.value == SkeletonState.Dismiss && carouselItemsRenderState == RenderState.FINISH) {
                isLoaded = true
            }
        }

        // onComplete moves the render state to FINISH, which feeds both RenderStatusTrigger and
        // the loading effect above.
        ElementRenderTrackerProvider(
            index = 1,
            onComplete = { carouselItemsRenderState = RenderState.FINISH }
        ) {
            ComponentIndexProvider(index = 0) {
                // beyondViewportPageCount equal to items.size keeps off-screen pages composed, for
                // example up to three on each side with three items.
                HorizontalPager(
                    modifier = Modifier.animateContentSize(),
                    state = pagerStateHolder.pagerState,
                    beyondViewportPageCount = items.size
                ) { page ->
                    val exactPage = pagerStateHolder.transformToExactPage(page)
                    // The guard skips any page whose mapped index falls outside items, so an empty
                    // list composes no page content.
                    if (exactPage in items.indices) {
                        items[exactPage].invoke()
                    }
                }
            }
        }

        // With zero or one item the indicator is forced to none. With several items, a null model
        // or a null indicatorType falls to the dot branch.
        when (if (items.size > 1) model?.indicatorType else IndicatorType.none) {
            IndicatorType.line -> {
                InfiniteLineIndicator(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    pagerStateHolder = pagerStateHolder,
                )
            }

            IndicatorType.dot, null -> {
                InfiniteDotIndicator(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    pagerStateHolder = pagerStateHolder,
                )
            }

            IndicatorType.none -> {}
        }

        // 自动播放
        infiniteAutoScroll(
            enable = autoPlayState.value,
            delayTime = (model?.autoPlayDelay ?: 1L) * 1000,
            pagerStateHolder = pagerStateHolder
        )

        // A null model also passes this check, so the buttons are shown unless preNextType is
        // explicitly none.
        if (model?.preNextType != PreNextType.none) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.CenterStart)
                    .clickable {
                        // The coroutine runs in the scope from rememberCoroutineScope, so an
                        // in-flight scroll is cancelled when this composable leaves composition.
                        coroutineScope.launch {
                            scrollToPrevious(pagerStateHolder, autoScrollState)
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                prevItems.invoke()
            }

            // Next Button
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.CenterEnd)
                    .clickable {
                        coroutineScope.launch {
                            scrollToNext(pagerStateHolder, items, autoScrollState)
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                nextItems.invoke()
            }
        }


    }
}

/**
 * With no model, this preview takes the defaults: a dot indicator over three empty pages, buttons
 * shown, and auto-play allowed once loaded.
 */
@Preview
@Composable
fun DCCarouselPreview() {
    DCCarousel(
        prevItems = {},
        nextItems = {},
        list = listOf(
            {},
            {},
            {},
        )
    )
}
