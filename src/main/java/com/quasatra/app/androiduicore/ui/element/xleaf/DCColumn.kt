/*
 * Draws a vertical container from a column model and style. RenderColumnElement drops models
 * marked invisible, wraps the rest in ElementWrapper with their click events and action payload,
 * and then calls DCColumn. DCColumn renders inside DCStyleContainer and reads
 * LocalDCStyleLayoutContext. getColumnFormatMeta turns that context into a vertical arrangement
 * and a horizontal alignment. Children are laid out in order, and a gap Spacer follows a child
 * only when that child reported visible content and is not the last one.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.context.ChildVisibleCheckerProvider
import com.quasatra.app.androiduicore.presentation.context.LocalDCStyleLayoutContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.morpheus.model.valueobject.PercentSizeUnit

/**
 * 纵向排列的容器组件
 * 1. 自身根据style处理边距、背景等视觉属性
 * 2. 内部元素按顺序纵向排列
 */
@Composable
fun DCColumn(info: DCColumnInfo, contentList: List<@Composable () -> Unit>? = emptyList()) {
    val model = info.model
    val style = info.style
    // A missing model or a missing vertical gap gives 0.dp, so the Spacers add no height. For
    // example, a gap.vertical of 8 gives 8.dp between shown children.
    val gap = (model?.gap?.vertical ?: 0).dp
    // The element type passed to DCStyleContainer falls back to "Column" when the model or its
    // elementType is null.
    DCStyleContainer(model?.elementType ?: "Column", style) {
        // 根据样式来源计算主轴排列与交叉轴对齐
        val dcStyleLayoutContext = LocalDCStyleLayoutContext.current
        // The layout is computed again only when the layout context value changes, not on every
        // recomposition.
        val columnLayout = remember(dcStyleLayoutContext) {
            getColumnFormatMeta(dcStyleLayoutContext.fromElementType, dcStyleLayoutContext.justify, dcStyleLayoutContext.items)
        }
        // 高度为 100% 时占满父元素垂直高度
        val sizingModifier = ((style?.sizing?.height)?.let { height ->
            when(height) {
                is PercentSizeUnit -> {
                    // Only exactly 100 percent fills the height. Other percentages, such as 50,
                    // and any non-percent unit add nothing to the modifier here.
                    if ((height.value) == 100) Modifier.fillMaxHeight()
                    else {
                        Modifier
                    }
                }
                else -> Modifier
            }
        }) ?: Modifier
        // 应用样式修饰符
        val modifier = Modifier.let {
            // The let block returns the result of the final scrollEnabled(false) call, so that
            // call's return value is the modifier the Column receives.
            var modifier: Modifier = it
            modifier = modifier.then(sizingModifier).fillMaxWidth() // 默认占满父元素水平宽度（基于 DCStyleContainer 里 style 的 sizing 限制范围）
            // 彻底去掉可滚动
            modifier.scrollEnabled(false)
        }
        androidx.compose.foundation.layout.Column(
            modifier = modifier,
            // 不用 Arrangement.spacedBy：后续子级不一定显示，会多出间距
            verticalArrangement = columnLayout.mainAxis,
            horizontalAlignment = columnLayout.crossAxis,
        ) {
            // A null contentList produces an empty Column.
            contentList?.let { list ->
                list.forEachIndexed { index, func ->
                    val lastStyleHasRealChildTip = remember { mutableStateOf(false) }
                    // Each child has its own remembered flag, which starts as false. The Spacer
                    // after a child appears only once onChildVisible sets the flag to true, and
                    // that change triggers recomposition. For example, with three children, an 8
                    // dp gap and a hidden second child, only one 8 dp Spacer is drawn, after the
                    // first child.
                    ChildVisibleCheckerProvider(
                        onChildVisible = {
                            // 有子元素Visible 但那只是外层容器的Visible ，无法知道有真正存在的内容
                            lastStyleHasRealChildTip.value = it
                        },
                    ) {
                        func()
                    }
                    // 【提示】若当前 StyleLayer 的直接子级有不占空间的组件，在某些情况会有问题
                    if (lastStyleHasRealChildTip.value && index != list.size - 1) { // 最后一个子级后就不加间距了
                        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(gap))
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun DCColumnPreview() {
}

/**
 * 对元素的封装渲染（结合 Event）
 */
@Composable
fun RenderColumnElement(info: DCColumnInfo, contentList: List<@Composable() () -> Unit>? = emptyList()) {
    val model = info.model
    // Only an explicit false hides the element. A null model or a null visible value still
    // renders.
    if (model?.visible == false) return
    // The model fields are read with safe calls, so a null model passes null clickEvents and
    // actionPayload.
    ElementWrapper(
        context = ElementWrapperContext.from(
            model = model,
            event = ElementWrapperContext.Event(clickEvents = model?.clickEvents, actionPayload = model?.actionPayload)
        )
    ) {
        DCColumn(info, contentList)
    }
}

/**
 * 根据 fromElementType、justify、items 计算布局
 */
private fun getColumnFormatMeta(fromElementType: String?, dcJustify: String?, dcItems: String?): DCColumnLayout {

    // 当 [ element-style ] 来源是 [ Row ]，style.align-items 渲染在垂直方向
    if (fromElementType != null && fromElementType == "Row") {
        // For a Row source, the two inputs swap roles: items sets the vertical arrangement and
        // justify sets the horizontal alignment. For example, justify "center" with items "end"
        // gives Bottom and CenterHorizontally here, but Center and End for any other source. Null
        // or unknown values fall back to Top and Start.
        return DCColumnLayout(
            mainAxis = when (dcItems) {
                "start" -> Arrangement.Top
                "end" -> Arrangement.Bottom
                "center" -> Arrangement.Center
                "between" -> Arrangement.SpaceBetween
                "around" -> Arrangement.SpaceAround
                "evenly" -> Arrangement.SpaceEvenly
                else -> Arrangement.Top // 为 "stretch" 时，无法设置高度拉伸，但在长度为 100% 下能实现拉伸
            },
            crossAxis = when (dcJustify) {
                "center" -> Alignment.CenterHorizontally
                "end" -> Alignment.End
                else -> Alignment.Start // 为 stretch 时，无法实现宽度上拉伸，但在长度为 100% 下能实现拉伸
            },
        )
    }

    // 其他来源时，style.align-items 渲染在水平方向
    return DCColumnLayout(
        mainAxis = when (dcJustify) {
            "start" -> Arrangement.Top
            "end" -> Arrangement.Bottom
            "center" -> Arrangement.Center
            "between" -> Arrangement.SpaceBetween
            "around" -> Arrangement.SpaceAround
            "evenly" -> Arrangement.SpaceEvenly
            else -> Arrangement.Top // 为 "stretch" 时，无法设置高度拉伸
        },
        crossAxis = when (dcItems) {
            "center" -> Alignment.CenterHorizontally
            "end" -> Alignment.End
            else -> Alignment.Start // 为 "stretch" 时，无法实现宽度上拉伸，但在长度 100% 下能实现拉伸
        },
    )
}
