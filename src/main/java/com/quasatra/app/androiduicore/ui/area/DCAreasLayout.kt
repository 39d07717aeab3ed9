package com.quasatra.app.androiduicore.ui.area

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A template's area grid: [areas] is one list of area names a row, [cols] wide; an area named in
 * several cells spans them. [content] gives each area's composable.
 */
data class DCAreasLayoutInfo(
    val cols: Int,
    val rows: Int,
    val marginTop: Int?,
    val marginBottom: Int?,
    val content: Map<String, @Composable () -> Unit>?,
    val areas: List<List<String>>,
)

/**
 * Lays the areas out row by row; an area takes as many columns as it has cells in its first row,
 * and rows below that it also spans leave its columns empty.
 */
@Composable
fun DCAreasLayout(dcAreasLayoutInfo: DCAreasLayoutInfo, modifier: Modifier) {
    val info = dcAreasLayoutInfo
    Column(modifier.padding(top = (info.marginTop ?: 0).dp, bottom = (info.marginBottom ?: 0).dp)) {
        val placed = mutableSetOf<String>()
        info.areas.forEach { row ->
            Row(Modifier.fillMaxWidth()) {
                row.groupingBy { it }.eachCount().forEach { (name, span) ->
                    val weight = Modifier.weight(span.toFloat())
                    if (placed.add(name)) Box(weight) { info.content?.get(name)?.invoke() } else Spacer(weight)
                }
            }
        }
    }
}
