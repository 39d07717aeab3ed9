/*
 * Holds the info types for container elements and draws them, each renderer taking its children as
 * a list of ready composables. Most renderers wrap a Column or Row in ElementFrame and space the
 * children by the model's gap in dp, 0 when unset. The grid and mesh-area renderers share
 * DCGridLayout. A link instead goes through ElementWrapper and DCStyleContainer so that taps reach
 * its click events. A null child list renders as no children.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.morpheus.model.valueobject.BoxElementModel
import com.quasatra.app.morpheus.model.valueobject.ButtonElementModel
import com.quasatra.app.morpheus.model.valueobject.ColumnElementModel
import com.quasatra.app.morpheus.model.valueobject.GridElementModel
import com.quasatra.app.morpheus.model.valueobject.LinkElementModel
import com.quasatra.app.morpheus.model.valueobject.RowElementModel
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.SwitchBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TabScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TabSectionElementModel

data class DCBoxInfo(override val model: BoxElementModel?, override val style: Style?) : DCElementUIInfo

data class DCButtonInfo(override val model: ButtonElementModel?, override val style: Style?) : DCElementUIInfo

data class DCRowInfo(override val model: RowElementModel?, override val style: Style?) : DCElementUIInfo

data class DCColumnInfo(override val model: ColumnElementModel?, override val style: Style?) : DCElementUIInfo

data class DCGridInfo(override val model: GridElementModel?, override val style: Style?) : DCElementUIInfo

data class DCSwitchBoxInfo(override val model: SwitchBoxElementModel?, override val style: Style?) : DCElementUIInfo

data class DCTabSectionInfo(override val model: TabSectionElementModel?, override val style: Style?) : DCElementUIInfo

data class DCTabScrollBoxInfo(override val model: TabScrollBoxElementModel?, override val style: Style?) : DCElementUIInfo

/** A link; [onClick] runs before its descendants' own taps. */
data class DCLinkInfo(override val model: LinkElementModel?, override val style: Style?, val onClick: (Any?) -> Unit) : DCElementUIInfo

/** A column's placement: children along the main axis, across on the cross axis. */
data class DCColumnLayout(val mainAxis: Arrangement.Vertical, val crossAxis: Alignment.Horizontal)

/** With [enabled], the content scrolls vertically; else it keeps its full height unscrolled. */
@Composable
fun Modifier.scrollEnabled(enabled: Boolean): Modifier = if (enabled) verticalScroll(rememberScrollState()) else this

/** The children one below the other. */
@Composable
fun RenderBoxElement(info: DCBoxInfo, contentList: List<@Composable () -> Unit>?) {
    ElementFrame(info, "Box") {
        // A null list draws an empty column. The vertical gap goes only between children, not
        // before the first one.
        Column(verticalArrangement = Arrangement.spacedBy((info.model?.gap?.vertical ?: 0).dp)) { contentList?.forEach { it() } }
    }
}

/** The children, or the button's text when it has none, centered. */
@Composable
fun RenderButtonElement(info: DCButtonInfo, contentList: List<@Composable () -> Unit>?) {
    ElementFrame(info, "Button") {
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Both a null list and an empty list fall back to the model's text, which is empty
            // when that is missing too.
            if (contentList.isNullOrEmpty()) Text(info.model?.text ?: "") else contentList.forEach { it() }
        }
    }
}

/**
 * Renders a grid with two columns when the model gives none, using the model's gaps, 0 when unset.
 */
@Composable
fun RenderGridElement(info: DCGridInfo, contentList: List<@Composable () -> Unit>?) {
    ElementFrame(info, "Grid") {
        DCGridLayout(info.model?.cols ?: 2, info.model?.gap?.horizontal ?: 0, info.model?.gap?.vertical ?: 0, contentList.orEmpty())
    }
}

/**
 * [contentList] in rows of [cols] equal cells, [hGap]/[vGap] dp apart; a short last row keeps its
 * cells the same width.
 */
@Composable
fun DCGridLayout(cols: Int, hGap: Int, vGap: Int, contentList: List<@Composable () -> Unit>) {
    // A zero or negative column count becomes 1, since chunked rejects a size below 1 and each row
    // needs at least one cell.
    val columns = cols.coerceAtLeast(1)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(vGap.dp)) {
        contentList.chunked(columns).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(hGap.dp)) {
                // Each row always gets exactly columns weighted cells. With 5 children and 3
                // columns, the rows are [a, b, c] and [d, e]. The second row's third Box stays
                // empty, so d and e still take a third of the width each.
                repeat(columns) { i -> Box(Modifier.weight(1f)) { row.getOrNull(i)?.invoke() } }
            }
        }
    }
}

/** A tab's content: the children one below the other. */
@Composable
fun RenderTabSectionElement(info: DCTabSectionInfo, contentList: List<@Composable () -> Unit>?) {
    ElementFrame(info, "TabSection") {
        // Same layout as a box: the children stacked with the vertical gap between them.
        Column(verticalArrangement = Arrangement.spacedBy((info.model?.gap?.vertical ?: 0).dp)) { contentList?.forEach { it() } }
    }
}

/** A tab bar: the children in a horizontally scrolling row. */
@Composable
fun RenderTabScrollBoxElement(info: DCTabScrollBoxInfo, contentList: List<@Composable () -> Unit>?) {
    ElementFrame(info, "TabScrollBox") {
        // The row scrolls sideways when the tabs are wider than the space it is given.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy((info.model?.gap?.horizontal ?: 0).dp),
        ) { contentList?.forEach { it() } }
    }
}

/** The children, or the link's text; a tap runs [DCLinkInfo.onClick] and follows the href. */
@Composable
fun RenderLinkElement(info: DCLinkInfo, contentList: List<@Composable () -> Unit>?) {
    val model = info.model
    // A model marked invisible draws nothing at all, not even its style container. A null model
    // still renders.
    if (model?.visible == false) return
    // The wrapper gets the model's click events and action payload. The onClick passed to it hands
    // the model itself to DCLinkInfo.onClick.
    ElementWrapper(
        ElementWrapperContext.from(model, ElementWrapperContext.Event(model?.clickEvents, model?.actionPayload)),
        onClick = { info.onClick(model) },
    ) {
        // Styled through DCStyleContainer labelled "Link" rather than through ElementFrame, and
        // placed inside the click wrapper.
        DCStyleContainer("Link", info.style) {
            // As with a button, null or empty children fall back to the model's text.
            Column { if (contentList.isNullOrEmpty()) Text(model?.text ?: "") else contentList.forEach { it() } }
        }
    }
}
