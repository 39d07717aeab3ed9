package com.quasatra.app.androiduicore.presentation.infra.component

import com.quasatra.app.morpheus.error.ErrorInfo
import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.model.valueobject.Area
import com.quasatra.app.morpheus.model.valueobject.ComponentElementModel
import com.quasatra.app.morpheus.model.valueobject.DCNode
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.Style
import kotlinx.serialization.json.JsonObject

/**
 * A component as the renderer reads it: its ids and namespace ("<parent>.<name>"), its own tap,
 * its elements' models, its template (area grid, areas, styles, nodes, [selfStyle]), the
 * processor actions by "<channel>.<action>" ([compiledActions]) and the machine [context].
 *
 * @property componentId the machine's id, the anchor id of the component.
 * @property id the config's component id; child machines are looked up under "<id>.<child>".
 * @property computeId the component's own event channel.
 */
data class ComponentState(
    val componentId: String = "",
    val name: String = "",
    val id: String = "",
    val componentNameSpace: String? = null,
    val clickEvents: List<String>? = null,
    val actionPayload: JsonObject? = null,
    val hrefValue: String? = null,
    val visible: Boolean? = null,
    val templateId: String = "",
    val data: Map<String, ElementModel> = emptyMap(),
    val properties: Map<String, ElementModel>? = null,
    val areaTemplate: List<List<String>> = emptyList(),
    val area: Map<String, Area?> = emptyMap(),
    val style: Map<String, Style> = emptyMap(),
    val content: Map<String, DCNode> = emptyMap(),
    val computeId: String? = null,
    val compiledActions: Map<String, String> = emptyMap(),
    val context: ComponentContext? = null,
    val selfStyle: Style? = null,
)

/** A component machine's state as the renderer shows it. */
sealed class ComponentUIState {
    data object Processing : ComponentUIState()

    /** Ready; [parentComponentNameSpace] is the parent's name, [componentNode] the mapped "_self". */
    data class Success(
        val context: ComponentContext?,
        val parentComponentNameSpace: String,
        val componentNode: ComponentElementModel?,
    ) : ComponentUIState()

    data class Failure(val errorInfo: ErrorInfo) : ComponentUIState()
}
