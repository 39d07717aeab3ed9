package com.quasatra.app.morpheus.misc.serializetion

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.modules.SerializersModule

/**
 * Writes any value that toJsonElement understands, and reads any JSON back as its JsonElement.
 */
private object AnyValueSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Any) {
        (encoder as JsonEncoder).encodeJsonElement(toJsonElement(value))
    }

    override fun deserialize(decoder: Decoder): Any = (decoder as JsonDecoder).decodeJsonElement()
}

/**
 * Gives `serializer<Any>()` a contextual serializer, so untyped payload values can be encoded.
 */
val morpheusSerializersModule: SerializersModule = SerializersModule {
    contextual(Any::class, AnyValueSerializer)
}

/**
 * The engine's JSON: unknown keys are ignored, unknown enum values become the property's default,
 * and null properties are left out.
 */
@OptIn(ExperimentalSerializationApi::class)
val json: Json = Json {
    serializersModule = morpheusSerializersModule
    ignoreUnknownKeys = true
    coerceInputValues = true
    explicitNulls = false
    encodeDefaults = true
}

/**
 * Converts a plain value to JSON: null, JsonElement, String, Number, Boolean, Char, enum, Map (keys
 * by toString), Iterable and Array. Any other value becomes its toString text.
 */
fun toJsonElement(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Char -> JsonPrimitive(value.toString())
    is Enum<*> -> JsonPrimitive(value.name)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJsonElement(v) })
    is Iterable<*> -> JsonArray(value.map { toJsonElement(it) })
    is Array<*> -> JsonArray(value.map { toJsonElement(it) })
    else -> JsonPrimitive(value.toString())
}

/**
 * Extension form of [toJsonElement].
 */
@JvmName("anyToJsonElement")
fun Any?.toJsonElement(): JsonElement = toJsonElement(this)
