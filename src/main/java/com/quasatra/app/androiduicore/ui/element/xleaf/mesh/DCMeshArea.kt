/*
 * Renders a mesh area through the same DCGridLayout that the grid element uses.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf.mesh

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.ElementFrame
import com.quasatra.app.androiduicore.ui.element.xleaf.DCGridLayout
import com.quasatra.app.morpheus.model.valueobject.MeshAreaElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

data class DCMeshAreaInfo(override val model: MeshAreaElementModel?, override val style: Style?) : DCElementUIInfo

/** The children in rows of the model's cols (one when unset). */
@Composable
fun RenderMeshAreaElement(info: DCMeshAreaInfo, contentList: List<@Composable () -> Unit>?) {
    ElementFrame(info, "MeshArea") {
        // Differs from the grid only in its default of one column when the model sets none, so the
        // children stack one per row. The gaps default to 0.
        DCGridLayout(info.model?.cols ?: 1, info.model?.gap?.horizontal ?: 0, info.model?.gap?.vertical ?: 0, contentList.orEmpty())
    }
}
