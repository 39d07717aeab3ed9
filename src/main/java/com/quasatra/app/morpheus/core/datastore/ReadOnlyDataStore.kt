/*
 * Read side of the store: exposes the JSON tree, its encoded string and key-based subscriptions to
 * changed paths.
 */
package com.quasatra.app.morpheus.core.datastore

import kotlinx.serialization.json.JsonElement

interface ReadOnlyDataStore {
    val data: JsonElement
    fun getDataString(): String;
    fun subscribe(key: String, path: String, listener: (String) -> Unit, from: String?)
    fun unsubscribe(key: String, path: String, listener: (String) -> Unit)
}
