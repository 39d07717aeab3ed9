package com.quasatra.app.androiduicore.presentation.context.wrapper

import androidx.compose.runtime.Composable
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import kotlinx.serialization.json.JsonObject

/**
 * What a tap on an element does: publish [event]'s click events (with the [model] in the payload),
 * then follow [hrefValue]. [elementType] names the element in logs.
 */
data class ElementWrapperContext(
    val model: ElementModel?,
    val elementType: String,
    val event: Event?,
    val hrefValue: String?,
) {
    data class Event(val clickEvents: List<String>?, val actionPayload: JsonObject?)

    companion object {
        /** The element's tap: its href comes from the model. */
        fun from(model: ElementModel?, event: Event): ElementWrapperContext =
            ElementWrapperContext(model, model?.elementType ?: "", event, model?.hrefValue)
    }
}

/** The tap of the nearest element up the tree that has click events or an href. */
data class ElementNearestClick(val context: ElementWrapperContext, val onClick: suspend () -> Unit)

/** A component's own tap, from its "_self" model. */
data class ComponentWrapperContext(val componentId: String?, val href: String?, val event: Event) {
    data class Event(val clickEvents: List<String>?, val payload: JsonObject?)
}

/** Gives a component's area grid the component's own tap, as ElementWrapper does for elements. */
@Composable
fun ComponentWrapper(context: ComponentWrapperContext, content: @Composable () -> Unit) {
    ElementWrapper(
        ElementWrapperContext(null, context.componentId ?: "", ElementWrapperContext.Event(context.event.clickEvents, context.event.payload), context.href),
        content = content,
    )
}
