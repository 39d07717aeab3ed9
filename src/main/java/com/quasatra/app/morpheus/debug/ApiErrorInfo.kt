/*
 * Holds one failed API call's URL, its status code as text, and its message.
 */
package com.quasatra.app.morpheus.debug

data class ApiErrorInfo(
    val url: String,
    val statusCode: String,
    val message: String,
)
