package com.quasatra.app.morpheus

import kotlinx.serialization.json.JsonPrimitive

/**
 * Builds the JS that runs [rule] on [inputJson] with the global `jmespath` library (loaded by
 * ZiplinePool.initializeAll) and gives the result as JSON text. Both arguments go in as JS string
 * literals; a null one goes in as null. A result of undefined gives no text.
 */
internal fun generateJmesPathScript(inputJson: String?, rule: String?): String {
    val input = inputJson?.let { JsonPrimitive(it).toString() } ?: "null"
    val expression = rule?.let { JsonPrimitive(it).toString() } ?: "null"
    return "JSON.stringify(jmespath.search(JSON.parse($input), $expression));"
}
