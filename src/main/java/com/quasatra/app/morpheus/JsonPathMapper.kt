/*
 * Runs lists of JMESPath rules over JSON and returns the resulting JSON. Every request goes
 * through a partitioned cache, whose loader evaluates the rules on the default dispatcher with one
 * shared parser. A single rule is evaluated directly on the serialized input, while several rules
 * are chained over an object input. Evaluation failures are logged and return the input unchanged.
 * The string entry point parses the input, calls the element entry point and re-encodes the
 * result.
 */
package com.quasatra.app.morpheus

import com.appmattus.crypto.Algorithm
import com.quasatra.app.morpheus.cache.MemoryLRUCache
import com.quasatra.app.morpheus.cache.PartitionedCache
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.json
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class JsonPathMapper {

    private val parser: JmesPathParser = JmesPathParser()
    /**
     * Keys are SHA-256 hex digests of the input's JSON text joined to the rule list's string form,
     * such as {"a":1}_[a], so an equal input with equal rules maps to the same key.
     */
    private val jmesPathCache = PartitionedCache<JmesPathParams, String, JsonElement>(
        PARTITION_CACHE_CAPACITY,
        {
            MemoryLRUCache<String, JsonElement>(MEMORY_CACHE_CAPACITY)
        },
        { params ->
            "${params.jsonInput}_${params.rules}".hash()
        },
        { params ->
            queries(params.jsonInput, params.rules)
        }
    )

    private fun String.hash(): String {
        return Algorithm.SHA_256.createDigest().digest(this.encodeToByteArray()).toHexString()
    }

    private suspend fun queries(inputJson: JsonElement, rules: List<String>): JsonElement = withContext(
        Dispatchers.Default) {
        try {
            // An empty rule list takes the else branch, where the fold returns the input
            // untouched. A non-object input with several rules is also returned as it is.
            if (rules.size == 1) {
                queryToJsonElement(json.encodeToString(JsonElement.serializer(), inputJson), rules.first())
            } else {
                // Each rule runs on the previous result merged with the original input
                if (inputJson !is JsonObject) inputJson
                else rules.fold(inputJson as JsonElement) { acc, next ->
                    val combinedJson = JsonObject(
                        ((acc as JsonObject).toMutableMap().also { it.putAll(inputJson) })
                    )

                    // Keys from the original input overwrite the accumulator's, so acc
                    // {"a":2,"b":3} with input {"a":1} is queried as {"a":1,"b":3}. A non-object
                    // result drops that step and keeps acc.
                    when (val result = queryToJsonElement(
                        inputJson = json.encodeToString(JsonObject.serializer(), combinedJson),
                        rule = next
                    )) {
                        is JsonObject -> result
                        else -> return@fold acc
                    }
                }
            }
        } catch (e: Exception) {
            DCLogger.log(LogLevel.Error) { "[KERNEL] queriesToJsonElement catch error $e" }
            inputJson
        }
    }

    internal suspend fun queryToJsonElement(inputJson: String, rule: String): JsonElement {
        return parser.evaluate(inputJson, rule).let { json.parseToJsonElement(it) }
    }

    suspend fun queriesToJsonElement(inputJson: JsonElement, rules: List<String>): JsonElement {
        return jmesPathCache.get(JmesPathParams(inputJson, rules))
    }

    @NativeCoroutines
    @Throws(SerializationException::class, IllegalArgumentException::class, CancellationException::class)
    suspend fun queriesToString(inputJsonString: String, rules: List<String>): String {
        // Malformed input throws here, before the cache is consulted.
        val inputJson = json.parseToJsonElement(inputJsonString)
        val outputJson = queriesToJsonElement(inputJson, rules)

        return json.encodeToString(JsonElement.serializer(), outputJson)
    }

    suspend fun setJmespathScript(script: String?) {
        // The script goes to the parser shared by all later evaluations.
        parser.setJmesExtScript(script)
    }

    companion object {
        private const val PARTITION_CACHE_CAPACITY = 16
        private const val MEMORY_CACHE_CAPACITY = 200
    }
}
