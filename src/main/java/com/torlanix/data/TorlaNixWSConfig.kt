package com.torlanix.data

/** Addresses of outside web services the app links to. */
object TorlaNixWSConfig {
    /** LINE's add-friend link, to be followed by the shop's LINE CRM code. */
    @JvmStatic
    fun getLineFriendUrlPrefix(): String = "https://line.me/R/ti/p/"
}
