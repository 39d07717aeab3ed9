package com.torlanix.base.repo.sharedprefs

import android.content.Context
import android.webkit.CookieManager
import com.torlanix.base.api.ApiClients

/** The shop site's login cookies that the app and its web views share: the visitor's (uAuth) and the member's (auth). */
class TorlaNixCookieStore private constructor() {
    private fun cookie(name: String): String =
        CookieManager.getInstance().getCookie(ApiClients.baseUrl()).orEmpty().split(';')
            .map { it.trim().split('=', limit = 2) }
            .firstOrNull { it[0] == name && it.size == 2 }?.get(1).orEmpty()

    fun getUAuth(): String = cookie("uAuth")

    fun getAuth(): String = cookie("auth")

    companion object {
        private val instance = TorlaNixCookieStore()

        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context?) = instance
    }
}
