package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Edits JSON addressed by a dot path such as "user.tags.0". A segment that is a non-negative
 * integer indexes an array; any other segment is an object key. Each call returns a new element and
 * leaves the given one as it was. An empty path changes nothing.
 */
object ObjectPath {

    /**
     * Puts [value] (converted by toJsonElement) at [path]. Missing containers on the way are
     * created: an array where the next segment is an index, else an object. A value on the way
     * that cannot hold the next segment is replaced by such a container, and an array is padded
     * with nulls up to the index.
     */
    fun set(element: JsonElement, path: String, value: Any?): JsonElement {
        val keys = keysOf(path) ?: return element
        return write(element, keys, 0) { value.toJsonElement() }
    }

    /**
     * Removes the object key or the array item at [path]; a missing path changes nothing.
     */
    fun delete(element: JsonElement, path: String): JsonElement {
        val keys = keysOf(path) ?: return element
        return modifyExisting(element, keys, 0) { null }
    }

    /**
     * Empties the value at [path] while keeping its kind: "" for a string, 0 for a number, false for
     * a boolean, [] and {} for containers; null stays null and a missing path changes nothing.
     */
    fun empty(element: JsonElement, path: String): JsonElement {
        val keys = keysOf(path) ?: return element
        return modifyExisting(element, keys, 0) { emptyOf(it) }
    }

    /**
     * Inserts [value] into the array at [path] before [index]. An index past the end appends, and a
     * negative one counts from the end. A missing value or one that is not an array becomes a new
     * array first.
     */
    fun insert(element: JsonElement, path: String, value: Any?, index: Int): JsonElement {
        val keys = keysOf(path) ?: return element
        return write(element, keys, 0) { current ->
            val items = (current as? JsonArray)?.toMutableList() ?: mutableListOf()
            val at = if (index < 0) maxOf(items.size + index, 0) else minOf(index, items.size)
            items.add(at, value.toJsonElement())
            JsonArray(items)
        }
    }

    /**
     * Appends [value] to the array at [path], made as in [insert] when missing.
     */
    fun push(element: JsonElement, path: String, value: Any): JsonElement {
        val keys = keysOf(path) ?: return element
        return write(element, keys, 0) { current ->
            JsonArray(((current as? JsonArray) ?: JsonArray(emptyList())) + value.toJsonElement())
        }
    }

    private fun keysOf(path: String): List<String>? = if (path.isEmpty()) null else path.split(".")

    private fun indexOf(key: String): Int? = key.toIntOrNull()?.takeIf { it >= 0 }

    /**
     * Rebuilds [node] with [change] applied to the value at keys[i..], creating what is missing.
     */
    private fun write(
        node: JsonElement?,
        keys: List<String>,
        i: Int,
        change: (JsonElement?) -> JsonElement,
    ): JsonElement {
        if (i == keys.size) return change(node)
        val key = keys[i]
        val index = indexOf(key)
        return if (index != null && node !is JsonObject) {
            val items = (node as? JsonArray)?.toMutableList() ?: mutableListOf()
            while (items.size <= index) items.add(JsonNull)
            items[index] = write(items[index], keys, i + 1, change)
            JsonArray(items)
        } else {
            val fields = (node as? JsonObject)?.toMutableMap() ?: mutableMapOf()
            fields[key] = write(fields[key], keys, i + 1, change)
            JsonObject(fields)
        }
    }

    /**
     * Rebuilds [node] with [change] applied to the existing value at keys[i..]; a null result
     * removes that value. A path that does not exist leaves [node] as it is.
     */
    private fun modifyExisting(
        node: JsonElement,
        keys: List<String>,
        i: Int,
        change: (JsonElement) -> JsonElement?,
    ): JsonElement {
        val key = keys[i]
        val last = i == keys.lastIndex
        return when (node) {
            is JsonObject -> {
                val child = node[key] ?: return node
                val fields = node.toMutableMap()
                val newChild = if (last) change(child) else modifyExisting(child, keys, i + 1, change)
                if (newChild == null) fields.remove(key) else fields[key] = newChild
                JsonObject(fields)
            }

            is JsonArray -> {
                val index = indexOf(key)?.takeIf { it < node.size } ?: return node
                val items = node.toMutableList()
                val newChild = if (last) change(items[index]) else modifyExisting(items[index], keys, i + 1, change)
                if (newChild == null) items.removeAt(index) else items[index] = newChild
                JsonArray(items)
            }

            else -> node
        }
    }

    private fun emptyOf(value: JsonElement): JsonElement = when (value) {
        is JsonObject -> JsonObject(emptyMap())
        is JsonArray -> JsonArray(emptyList())
        JsonNull -> JsonNull
        is JsonPrimitive -> when {
            value.isString -> JsonPrimitive("")
            value.booleanOrNull != null -> JsonPrimitive(false)
            else -> JsonPrimitive(0)
        }
    }
}
