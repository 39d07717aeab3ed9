/*
 * Lays out a flow element's children in a FlowRow that wraps them onto new lines, spaced by the
 * model's horizontal and vertical gaps. Each child comes paired with ChildAttributes, whose flex
 * settings decide whether the child is stretched by a weight.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf.flow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.element.utils.ChildAttributes
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.morpheus.model.valueobject.FlowElementModel
import com.quasatra.app.morpheus.model.valueobject.SizeUnit
import com.quasatra.app.morpheus.model.valueobject.Style

data class DCFlowInfo(override val model: FlowElementModel?, override val style: Style?) : DCElementUIInfo

/** A flow child's flex settings. */
data class DCFlowAttr(val grow: Float?, val shrink: Float?, val basis: SizeUnit)

/** The children wrapped into lines; a child with grow takes that share of its line's free space. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RenderFlowElement(info: DCFlowInfo, contentList: List<Pair<@Composable () -> Unit, ChildAttributes>>) {
    val gap = info.model?.gap
    ElementFrame(info, "Flow") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy((gap?.horizontal ?: 0).dp),
            verticalArrangement = Arrangement.spacedBy((gap?.vertical ?: 0).dp),
        ) {
            contentList.forEach { (content, attr) ->
                val grow = attr.dcFlowAttr?.grow
                // Only a grow above 0 becomes a weight, since Compose's weight requires a positive
                // value. A child with grow 0, negative or null keeps its own width. For example,
                // children with grow 1 and grow 3 in one line split its free space 1:3.
                Box(if (grow != null && grow > 0f) Modifier.weight(grow) else Modifier) { content() }
            }
        }
    }
}
