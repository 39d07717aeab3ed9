/*
 * Turns bus events into actions for the app, page, component, scaffold and scaffold item machines,
 * choosing the action by the event's type. Each factory except createAppEvent first flattens the
 * payload into a JsonObject with fields(), then reads typed values through the string and int
 * helpers. The page and component factories split the three config events by whether a
 * "componentId" is present, so at most one of them yields an action for the same event.
 */
package com.quasatra.app.morpheus.model

import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Turns bus events into the machines' actions. A payload may hold plain values or JSON elements;
 * an event whose name is unknown or whose required fields are missing gives null.
 */
object DCEventUtils {

    fun createAppEvent(event: EventPayload): AppEvent? = when (event.type) {
        "REFETCH" -> AppEvent.Refetch
        "ALL_RESOURCE_READY" -> AppEvent.AllResourceReady
        else -> null
    }

    fun createPageEvent(event: EventPayload): PageEvent? {
        // A payload that does not convert to a JSON object reads as empty, so every lookup below
        // gives null.
        val payload = event.fields()
        val path = payload.string("path")
        // A missing value becomes JsonNull, so the actions that carry a value always get a
        // JsonElement.
        val value = payload["value"] ?: JsonNull
        // Every case except REFETCH needs a path. An INSERT_CONFIG without an integer "index" gets
        // Int.MAX_VALUE.
        return when (event.type) {
            "REFETCH" -> PageEvent.Refetch
            "ADD_COMPONENT" -> path?.let { PageEvent.AddComponent(it, value) }
            "DELETE_COMPONENT" -> path?.let { PageEvent.DeleteComponent(it) }
            "EDIT_CONFIG" -> path?.takeIf { payload.string("componentId") == null }?.let { PageEvent.EditConfig(it, value) }
            "DELETE_CONFIG" -> path?.takeIf { payload.string("componentId") == null }?.let { PageEvent.DeleteConfig(it) }
            "INSERT_CONFIG" -> path?.takeIf { payload.string("componentId") == null }
                ?.let { PageEvent.InsertConfig(it, value, payload.int("index") ?: Int.MAX_VALUE) }
            else -> null
        }
    }

    /**
     * Config changes that name a componentId; the same events without one are page changes.
     */
    fun createComponentEvent(event: EventPayload): ComponentEvent? {
        val payload = event.fields()
        // These early returns come before the type is checked, so any event lacking a componentId
        // or a path gives null.
        val componentId = payload.string("componentId") ?: return null
        val path = payload.string("path") ?: return null
        val value = payload["value"] ?: JsonNull
        return when (event.type) {
            "EDIT_CONFIG" -> ComponentEvent.EditConfig(componentId, path, value)
            "DELETE_CONFIG" -> ComponentEvent.DeleteConfig(componentId, path)
            "INSERT_CONFIG" -> ComponentEvent.InsertConfig(componentId, path, value, payload.int("index") ?: Int.MAX_VALUE)
            else -> null
        }
    }

    /**
     * CREATE_BODY_DIALOGS and the HIDE/SHOW events name their body item by "id", which becomes
     * the action's key.
     */
    fun createScaffoldEvent(event: EventPayload): ScaffoldEvent? {
        val payload = event.fields()
        val id = payload.string("id")
        return when (event.type) {
            // This is the only case that builds an action when "id" is absent.
            ScaffoldEventType.CREATE_VIEW.name ->
                ScaffoldEvent.CreateView(id, payload.string("type"), payload.string("contentId"))
            // "bodyId" takes precedence over "id": {"bodyId":"b1","id":"x"} gives
            // DestroyView("b1").
            ScaffoldEventType.DESTROY_VIEW.name ->
                (payload.string("bodyId") ?: id)?.let { ScaffoldEvent.DestroyView(it) }
            ScaffoldEventType.CREATE_BODY_DIALOGS.name -> id?.let { key ->
                val tags = (payload["dialogTags"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                ScaffoldEvent.CreateBodyDialogs(key, tags.orEmpty())
            }
            ScaffoldEventType.HIDE_BODY_DIALOGS.name -> id?.let { ScaffoldEvent.HideBodyDialogs(it) }
            ScaffoldEventType.SHOW_BODY_DIALOGS.name -> id?.let { ScaffoldEvent.ShowBodyDialogs(it) }
            else -> null
        }
    }

    fun createScaffoldItemEvent(event: EventPayload): ScaffoldItemEvent? {
        val payload = event.fields()
        return when (event.type) {
            "APPLY_CONTENT" -> payload.string("id")?.let {
                ScaffoldItemEvent.ApplyContent(ScaffoldItemEvent.ContentItem(it, payload.string("type")))
            }
            "APPLY_ROUTE_CONTENT" -> payload.string("path")?.let {
                ScaffoldItemEvent.ApplyRouteContent(it, payload.string("lang"))
            }
            // This matches the bus name "HIDE" held on the action itself.
            ScaffoldItemEvent.Hide.type -> ScaffoldItemEvent.Hide
            "SHOW" -> ScaffoldItemEvent.Show
            else -> null
        }
    }

    private fun EventPayload.fields(): JsonObject = payload.toJsonElement() as? JsonObject ?: JsonObject(emptyMap())

    /**
     * A number or boolean gives its text, so an id of 5 reads as "5".
     */
    private fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

    /**
     * A missing or non-integer value gives null.
     */
    private fun JsonObject.int(key: String): Int? = (get(key) as? JsonPrimitive)?.intOrNull
}
