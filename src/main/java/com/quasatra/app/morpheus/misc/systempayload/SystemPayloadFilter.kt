package com.quasatra.app.morpheus.misc.systempayload

import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemContext
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Decides which scaffold item a system payload is for. Items can share a channel (all dialogs
 * listen on "<appId>.dialog"), so a payload whose "$dp" sets "$isNeedPublishSystemPayload" to
 * "true" names its item in "scaffoldItemId": the item's id, or its id and content id joined by a
 * dot.
 */
object SystemPayloadFilter {
    fun isPassedInScaffoldItem(payload: EventPayload, context: ScaffoldItemContext): Boolean {
        val dp = payload.payload["\$dp"]?.toJsonElement() as? JsonObject ?: return true
        val isSystemPayload = (dp["\$isNeedPublishSystemPayload"] as? JsonPrimitive)?.contentOrNull == "true"
        if (!isSystemPayload) return true
        val target = (dp["scaffoldItemId"] as? JsonPrimitive)?.contentOrNull
        return target == context.id || target == "${context.id}.${context.contentId}"
    }
}
