package com.quasatra.app.morpheus.machine.processorunit.cookiehandler

import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.Cookie
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url

/**
 * Reads and writes cookies of a domain in the app client's [storage], so they go along with the
 * app's requests to that domain.
 */
class CookieMachineStorageEditor(private val storage: CookiesStorage) {

    suspend fun getCookie(domain: String, key: String): String? =
        storage.get(urlOf(domain)).firstOrNull { it.name == key }?.value

    /**
     * Sets [key] to [value] for the whole [domain]; it lasts [minutes] when given, else for the
     * session.
     */
    suspend fun setCookie(domain: String, key: String, value: String, minutes: Double?) {
        storage.addCookie(
            urlOf(domain),
            Cookie(name = key, value = value, domain = domain, path = "/", maxAge = minutes?.let { (it * 60).toInt() }),
        )
    }

    private fun urlOf(domain: String): Url = URLBuilder(protocol = URLProtocol.HTTPS, host = domain).build()
}
