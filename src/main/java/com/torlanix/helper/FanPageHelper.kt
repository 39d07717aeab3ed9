package com.torlanix.helper

/** The fan page's Graph access token from its login, kept for refreshes and the photo pager. */
class FanPageHelper {
    private var token = ""

    fun getToken(): String = token

    fun setToken(token: String) {
        this.token = token
    }
}
