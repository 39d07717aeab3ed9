package com.torlanix.data

import com.google.gson.Gson

/** Addresses of outside web services the app links to. */
object TorlaNixWSConfig {
    /** Reads the services' JSON answers. */
    @JvmField
    val gson = Gson()

    /** LINE's add-friend link, to be followed by the shop's LINE CRM code. */
    @JvmStatic
    fun getLineFriendUrlPrefix(): String = "https://line.me/R/ti/p/"
}
