/*
 * Renders one selected tab out of a list of composable contents and covers it with a loading box
 * while the newly selected tab draws. A change of currentIndex turns the shared shouldShowLoading
 * flag on. Either the render tracker's completion callback or a three-second timer turns it off,
 * whichever comes first. While loading, the content stays composed but invisible at a fixed 200 dp
 * height, so it can finish rendering under the overlay.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.context.ComponentIndexProvider
import com.quasatra.app.androiduicore.presentation.context.ElementRenderTrackerProvider
import com.quasatra.app.androiduicore.presentation.context.RenderState
import com.quasatra.app.androiduicore.presentation.context.RenderStatusTrigger
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.LoadingBox

import kotlinx.coroutines.delay

/**
 * Milliseconds the loading overlay may stay up before the timeout clears it.
 */
private const val SKELETON_TIMEOUT = 3000L // 3秒超时

@Composable
fun RenderDCSwitchBoxElement(
    info: DCSwitchBoxInfo,
    contentList: List<@Composable () -> Unit>? = emptyList(),
) {
    val element = info.model
    val style = info.style

    if (element?.visible == false) {
        return
    }

    // 使用包装类记录上次的 currentIndex
    val currentIndexState = remember { mutableIntStateOf(-1) } // 使用不可能的值作为初始值
    val shouldShowLoading = remember { mutableStateOf(false) }

    // 状态变化时触发 loading
    val currentIndex = info.model?.currentIndex
    LaunchedEffect(currentIndex) {
        // A null currentIndex also passes this check against -1, but loading is then set false and
        // -1 is stored again.
        if (info.model?.currentIndex != currentIndexState.intValue) {
            // 状态变化时显示 loading, only with a tab to show: its render or the timeout ends it
            shouldShowLoading.value = currentIndex != null && !contentList.isNullOrEmpty()
            // 更新记录的 currentIndex
            currentIndexState.intValue = info.model?.currentIndex ?: -1
        }
    }
// 定义 Modifier
    val targetModifier: Modifier = Modifier
        .fillMaxWidth()
        .height(200.dp)

    val modifier = if (shouldShowLoading.value) {
        // Alpha 0 keeps the tab laid out and drawn invisibly instead of removed, and the 200 dp
        // height matches the LoadingBox drawn above it.
        Modifier.fillMaxWidth().height(200.dp).alpha(0f)
    } else {
        Modifier
    }

    Box(contentAlignment = Alignment.TopStart) {
        // 隐藏的底层内容投影
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            // 内容渲染部分
            ElementWrapper(
                context = ElementWrapperContext.from(
                    element,
                    event = ElementWrapperContext.Event(
                        clickEvents = element?.clickEvents,
                        actionPayload = element?.actionPayload
                    )
                ),
            ) {
                DCStyleContainer(style = style) {
                    if (contentList.isNullOrEmpty()) return@DCStyleContainer

                    // 显示当前选中的 Tab 内容
                    if (element?.currentIndex != null) {
                        // renderState goes back to START on each index change and to FINISH once
                        // the tracker reports completion, and RenderStatusTrigger receives its
                        // current value on every recomposition.
                        val renderState = remember { mutableStateOf(RenderState.START) }
                        LaunchedEffect(element.currentIndex) {
                            renderState.value = RenderState.START
                        }

                        // The timer restarts for each index, so loading still clears after 3 s if
                        // the completion callback never arrives.
                        TabSkeletonWithTimeout(element.currentIndex){
                            // 容错处理，防止loading状态一直显示
                            shouldShowLoading.value = false
                        }
                        RenderStatusTrigger(renderState.value)
                        ElementRenderTrackerProvider(
                            key = element.currentIndex,
                            index = 1,
                            onComplete = {
                                shouldShowLoading.value = false
                                renderState.value = RenderState.FINISH
                            },
                        ) {
                            ComponentIndexProvider(0) {
                                // An index past the end of the list renders nothing, which leaves
                                // the timeout to end the loading state.
                                contentList.getOrNull(element.currentIndex ?: 0)?.invoke()
                            }
                        }
                    }
                }
            }
        }

        // 当需要显示 loading 时，显示 Loading Box
        if (shouldShowLoading.value) {
            // Because it is drawn after the content inside the same Box, it sits on top of the
            // invisible tab.
            LoadingBox(modifier = targetModifier)
        }
    }
}

@Composable
private fun TabSkeletonWithTimeout(
    key: Any? = null,
    onTimeout: () -> Unit
) {
    // 加入 key 参数到 LaunchedEffect 中
    LaunchedEffect(key) {
        // LaunchedEffect cancels this delay when key changes or the composable leaves composition,
        // so only the timer for the latest index can call onTimeout.
        delay(SKELETON_TIMEOUT)
        onTimeout()
    }
}
