/*
 * Stateless helpers for wrapper components. They build a tracking JSON object from a dotted
 * component namespace and a link, route an href either to an in-page anchor listener or to the
 * navigator, and forward click events with their payload to an event handler.
 */
package com.quasatra.app.androiduicore.presentation.context.wrapper

import com.quasatra.app.androiduicore.presentation.context.NavigationContext
import com.quasatra.app.androiduicore.presentation.hoc.event.EventAttr
import com.quasatra.app.androiduicore.presentation.navigation.NavigationInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object WrapperUtils {
    /**
     * The namespace is split on "."; the first segment becomes moduleName and the last becomes
     * componentName. For example, "shop.cart.Item" gives "shop" and "Item". A namespace with no
     * dot puts the same value in both, and a null namespace leaves both null.
     */
    fun getTrackingData(componentNamespace: String?, hrefValue: String?): JsonObject {
        val namespace = componentNamespace?.split(".")
        val moduleName = namespace?.get(0)
        val componentName = namespace?.get(namespace.lastIndex)
        return mapOf("moduleName" to moduleName, "componentName" to componentName, "link" to hrefValue).toJsonElement().jsonObject
    }

    suspend fun handleHref(hrefValue: String, localAnchorListener: suspend (String, Float) -> Unit, localNavigator: NavigationContext) {
        if(hrefValue.isBlank()){
            return
        }
        if(hrefValue.startsWith("#")){
            // The value already starts with "#", so the index is 0 and the anchor is everything
            // after it: "#top" gives "top", and "#" alone gives "".
            val anchorId = hrefValue.indexOf("#").let{ pIndex ->
                if(pIndex != -1) hrefValue.substring(pIndex+1) else ""
            }
            localAnchorListener(anchorId, 0f)
        } else if(hrefValue.startsWith("http") || hrefValue.startsWith("//")){
            val url = hrefValue.replace(Regex("^(https?://|//)"), "https://")
            localNavigator.navigate(NavigationInfo(url))
        } else {
            // Any other href form, such as a relative path or a different scheme, is only logged
            // and causes no navigation.
            DCLogger.log(LogLevel.Warn) { "[UICORE] DCHref hrefValue exist something unexpected, hrefValue = $hrefValue" }
        }
    }

    fun triggerClickEvent(localEventHandler: (List<String>?, EventAttr, () -> Unit) -> Unit,
                          clickEvents: List<String>?, actionPayload: JsonObject?, awaitEventCallback: () -> Unit = {}) {
        // The payload is wrapped in an EventAttr whose other two fields are null. The callback
        // defaults to a no-op.
        localEventHandler(clickEvents, EventAttr(actionPayload, null, null), awaitEventCallback)
    }
}
