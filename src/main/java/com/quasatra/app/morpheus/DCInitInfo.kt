package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.error.ErrorInfo
import kotlinx.serialization.Serializable

/**
 * What the DC API says of the shop's DC app before the app starts: whether it is on, its home
 * page and its domain; [errorInfo] instead when the DC API could not be asked.
 */
@Serializable
data class DCInitInfo(
    val isAvailable: Boolean = false,
    val homePageMeta: HomePageMeta? = null,
    val domain: String? = null,
    val errorInfo: ErrorInfo? = null,
)

/** The DC app's home page: its route path and whether the DC app has a page on it. */
@Serializable
data class HomePageMeta(
    val homePagePath: String? = null,
    val existHomePage: Boolean = false,
)
