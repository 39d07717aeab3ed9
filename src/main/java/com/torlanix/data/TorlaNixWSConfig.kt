package com.torlanix.data

import com.torlanix.base.api.ApiClients

/** The shop site's address. */
object TorlaNixWSConfig {
    /** The site's base address, whose cookies the checkout page reads. */
    @JvmStatic
    fun getDomain(): String = ApiClients.baseUrl().trimEnd('/')
}
