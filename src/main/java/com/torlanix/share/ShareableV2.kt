package com.torlanix.share

import android.app.Activity
import com.torlanix.base.api.ApiClients

/** What the app shares, with the shop's link to it. */
sealed class ShareableV2 {
    abstract suspend fun share(activity: Activity)

    /** A sale page: its title and its page on the shop's site. */
    class ProductPageShareable(private val title: String?, private val salePageId: Int) : ShareableV2() {
        override suspend fun share(activity: Activity) = NyShare.Builder()
            .setTitle(title.orEmpty())
            .setLink(ApiClients.baseUrl().trimEnd('/') + "/SalePage/Index/" + salePageId)
            .build()
            .share(activity)
    }
}
