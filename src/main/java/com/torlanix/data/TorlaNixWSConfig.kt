package com.torlanix.data

import com.torlanix.base.api.ApiClients

/** Addresses of the shop's web pages. */
object TorlaNixWSConfig {
    /** The staff board page of outfit [id] in [region] ("jp", "tw") on environment [apiEnv]. */
    @JvmStatic
    fun getStaffBoardDetailUrl(apiEnv: String, id: String, region: String): String =
        ApiClients.baseUrl().trimEnd('/') + "/V2/StaffBoard/$region/$id?env=$apiEnv"
}
