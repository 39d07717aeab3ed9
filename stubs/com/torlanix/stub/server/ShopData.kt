package com.torlanix.stub.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/**
 * The stand-in server's shop data (stubs/shop-data.json): one JSON object whose top-level keys are the
 * collections (categories, sale pages, coupons, ...). Kept in memory; handlers read and replace entries.
 */
class ShopData(initial: JsonObject) {
    private val entries = initial.toMutableMap()

    operator fun get(key: String): JsonElement? = synchronized(entries) { entries[key] }

    operator fun set(key: String, value: JsonElement) {
        synchronized(entries) { entries[key] = value }
    }

    /** The objects of the array under [key]. */
    fun list(key: String): List<JsonObject> = (get(key) as? JsonArray)?.map { it.jsonObject }.orEmpty()

    /** The first object of the array under [key] whose [field] is [value], compared as text. */
    fun find(key: String, field: String, value: String): JsonObject? =
        list(key).firstOrNull { (it[field] as? JsonPrimitive)?.content == value }

    /**
     * The sale page [id] wherever the server serves it: a listed one of "categorySalePages" (category lists, search,
     * product pages), else one of "salePages" (the hot sale's) with its price from "salePagePrices"; null if none.
     */
    fun salePage(id: String): JsonObject? = find("categorySalePages", "Id", id) ?: find("salePages", "Id", id)?.let { page ->
        JsonObject(page + ("Price" to ((get("salePagePrices") as? JsonObject)?.get(id) ?: JsonPrimitive(0))))
    }

    companion object {
        /** Reads shop-data.json from the class path (stubs/ is a resource root of the build). */
        fun load(): ShopData {
            val text = ShopData::class.java.classLoader.getResourceAsStream("shop-data.json")!!
                .use { it.readBytes().decodeToString() }
            return ShopData(Json.parseToJsonElement(text).jsonObject)
        }
    }
}

/** A text field of this object, or null (also for a JSON null). */
fun JsonObject.text(field: String): String? = (this[field] as? JsonPrimitive)?.contentOrNull
