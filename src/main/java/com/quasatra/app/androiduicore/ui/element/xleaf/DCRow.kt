/*
 * Renders a horizontal row element. RenderRowElement skips a hidden model and wraps the row in
 * ElementWrapper, passing the model's click events and action payload. DCRow then draws the
 * children inside a DCStyleContainer. It reads the layout context from LocalDCStyleLayoutContext
 * and turns its justify/items strings into Row arrangement and alignment through getRowLayoutMeta.
 * Each child reports its visibility through ChildVisibleCheckerProvider, and that report decides
 * whether a gap spacer follows the child.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.context.ChildVisibleCheckerProvider
import com.quasatra.app.androiduicore.presentation.context.LocalDCStyleLayoutContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer

@Preview
@Composable
fun DCRowPreview(){

}

@Composable
fun RenderRowElement(
    info: DCRowInfo,
    contentList: List<@Composable () -> Unit>? = emptyList()
){
    // Only an explicit visible == false hides the row; a null model or a null visible flag still
    // renders it.
    if (info.model?.visible==false) return
    ElementWrapper(
        context = ElementWrapperContext.from(
            info.model,
            event = ElementWrapperContext.Event(
                clickEvents = info.model?.clickEvents,
                actionPayload = info.model?.actionPayload
            )
        )
    ){
        DCRow(info=info, contentList=contentList)
    }
}

@Composable
private fun DCRow(
    info: DCRowInfo,
    contentList: List<@Composable () -> Unit>? = emptyList()
){
    val model=info.model
    val style=info.style
    // A null model, gap or horizontal value gives a gap of 0; a horizontal gap of 8 becomes an
    // 8.dp spacer.
    val horizontalGap=model?.gap?.horizontal ?: 0
    val gapSize=horizontalGap.toFloat().dp
    DCStyleContainer(
        elementType = model?.elementType?:"Row",
        style = style
    ) {
        val layoutCtx = LocalDCStyleLayoutContext.current
        // The layout mapping is recomputed only when the layout context value changes, not on
        // every recomposition.
        val rowLayout = remember(layoutCtx) {
            getRowLayoutMeta(layoutCtx.fromElementType, layoutCtx.justify, layoutCtx.items)
        }
        Row(
            Modifier.fillMaxWidth().scrollEnabled(false),
            horizontalArrangement = rowLayout.mainAxis,
            verticalAlignment = rowLayout.crossAxis
        ) {
            // A null contentList renders an empty Row with no children or spacers.
            contentList?.forEachIndexed { i, content ->
                val isVisible = remember { mutableStateOf(false) }
                ChildVisibleCheckerProvider(onChildVisible = { isVisible.value = it }) {
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .then(if (contentList.size > 1) Modifier.width(IntrinsicSize.Max) else Modifier)
                    ) { content() }
                }
                // A spacer follows only a visible child and never the last child; three visible
                // children with a gap of 8 give two 8.dp spacers.
                if (isVisible.value && i != contentList.size - 1) {
                    Spacer(modifier = Modifier.width(gapSize))
                }
            }
        }
    }
}

/** Row 布局元素的 justify/items 语义化映射。 */
private data class DCRowLayout(
    val mainAxis: Arrangement.Horizontal,
    val crossAxis: Alignment.Vertical,
)

/** 按父元素 justify/items → Row 对齐方式（父元素为 Column 时 justify 与 items 对应的轴互换）。 */
private fun getRowLayoutMeta(
    elementType: String?,
    dcJustify: String?,
    dcItems: String?
): DCRowLayout {
    /**
     * Under a Column parent, justify "end" with items "between" yields SpaceBetween horizontally
     * and Bottom vertically; under any other parent, the same values yield End horizontally and
     * Top vertically.
     */
    return if (elementType=="Column"){
        // Only "center" and "end" have their own alignments; null, "start", "between" and any
        // other value fall back to Top.
        val crossAxis: Alignment.Vertical = when (dcJustify) {
            "center" -> Alignment.CenterVertically
            "end" -> Alignment.Bottom
            else -> Alignment.Top
        }
        // Null or unrecognised values fall back to Start, the same as "start".
        val mainAxis: Arrangement.Horizontal = when (dcItems) {
            "center" -> Arrangement.Center
            "end" -> Arrangement.End
            "between" -> Arrangement.SpaceBetween
            "around" -> Arrangement.SpaceAround
            "evenly" -> Arrangement.SpaceEvenly
            "start" -> Arrangement.Start
            else -> Arrangement.Start
        }
        DCRowLayout(mainAxis = mainAxis, crossAxis = crossAxis)
    }else{
        val mainAxis: Arrangement.Horizontal = when (dcJustify) {
            "center" -> Arrangement.Center
            "end" -> Arrangement.End
            "between" -> Arrangement.SpaceBetween
            "around" -> Arrangement.SpaceAround
            "evenly" -> Arrangement.SpaceEvenly
            "start" -> Arrangement.Start
            else -> Arrangement.Start
        }
        // Cross-axis values outside "center" and "end", including null, align children to the top
        // of the row.
        val crossAxis: Alignment.Vertical = when (dcItems) {
            "center" -> Alignment.CenterVertically
            "end" -> Alignment.Bottom
            else -> Alignment.Top
        }
        DCRowLayout(mainAxis = mainAxis, crossAxis = crossAxis)
    }
}
