package com.quasatra.app.morpheus

/**
 * Who the extension script runs for; handed to the script's runExtension as its audience.
 *
 * @property memberCollectionIdList ids of the member collections the user belongs to.
 */
data class AudienceInfo(
    val userId: String? = null,
    val userRoles: List<String>? = null,
    val headers: Map<String, String>? = null,
    val ip: String? = null,
    val lang: String? = null,
    val memberCollectionIdList: List<String>? = null,
)
