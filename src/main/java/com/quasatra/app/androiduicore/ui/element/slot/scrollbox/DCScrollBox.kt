/*
 * Renders a scroll box as a horizontal strip: fixed previous and next controls sit on either side
 * of a row of items that scrolls on its own. The controls and items arrive as ready composables in
 * the info, so this file only arranges them.
 */
package com.quasatra.app.androiduicore.ui.element.slot.scrollbox

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

data class DCScrollBoxInfo(
    override val model: ScrollBoxElementModel?,
    override val style: Style?,
    val prevItems: @Composable () -> Unit = {},
    val nextItems: @Composable () -> Unit = {},
    val items: List<@Composable () -> Unit> = emptyList(),
) : DCElementUIInfo

/** The previous control, the items in a horizontally scrolling row, the next control. */
@Composable
fun RenderScrollBoxElement(info: DCScrollBoxInfo) {
    ElementFrame(info, "ScrollBox") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            info.prevItems()
            // weight(1f) gives the inner row all the width the two controls leave, so only the
            // items scroll while the controls stay in place. The model's horizontal gap, 0 when
            // unset, spaces the items.
            Row(
                Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy((info.model?.gap?.horizontal ?: 0).dp),
            ) {
                info.items.forEach { it() }
            }
            info.nextItems()
        }
    }
}
