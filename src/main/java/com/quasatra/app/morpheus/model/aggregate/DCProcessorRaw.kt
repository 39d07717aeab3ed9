package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable

/**
 * A processor of a config's deps: the settings from which a processor unit or a subscriber is
 * built.
 *
 * @property type the unit: "Cookie", "DataStoreHandler", "DateTime", "ExtensionParser",
 * "HttpClient", "Timer", "UrlParser", or "Subscriber".
 * @property channelName the channel the unit listens and answers on; empty means the owner's.
 * @property actions the unit's bound event names by binding, e.g. "bindGetCookieEvent" to
 * "GET_TOKEN".
 * @property optionMapping JMESPath rules that map {"$dp": payload, "$ds": data store} to the
 * unit's input.
 * @property targetPath the data-store path the unit writes its result to.
 * @property initActions events published once the owner is ready.
 * @property subscribe a subscriber's event names, listened for on its channel.
 * @property publish what a subscriber does when one of those events arrives.
 */
@Serializable
data class DCProcessorRaw(
    val type: String = "",
    val channelName: String = "",
    val actions: Map<String, String?> = emptyMap(),
    val optionMapping: List<String>? = null,
    val targetPath: String? = null,
    val rootDataStorePath: String? = null,
    val dataStorePath: String = "",
    val initActions: List<DCActionRaw>? = null,
    val subscribe: List<String>? = null,
    val publish: List<DCActionRaw>? = null,
)
