package com.torlanix.data

import com.google.gson.Gson
import com.torlanix.base.api.ApiClients

/** Addresses of the shop's web pages and of outside web services the app links to. */
object TorlaNixWSConfig {
    /** The staff board page of outfit [id] in [region] ("jp", "tw") on environment [apiEnv]. */
    @JvmStatic
    fun getStaffBoardDetailUrl(apiEnv: String, id: String, region: String): String =
        ApiClients.baseUrl().trimEnd('/') + "/V2/StaffBoard/$region/$id?env=$apiEnv"

    /** Reads the services' JSON answers. */
    @JvmField
    val gson = Gson()

    /** LINE's add-friend link, to be followed by the shop's LINE CRM code. */
    @JvmStatic
    fun getLineFriendUrlPrefix(): String = "https://line.me/R/ti/p/"

    /** The shop site's base address, whose cookies the checkout page reads. */
    @JvmStatic
    fun getDomain(): String = com.torlanix.base.api.ApiClients.baseUrl().trimEnd('/')
}
