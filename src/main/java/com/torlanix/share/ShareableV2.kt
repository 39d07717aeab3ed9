package com.torlanix.share

import android.app.Activity
import android.content.Context
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.base.api.ApiClients
import com.torlanix.web.shopPageUrl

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

    /** The app itself: the shop's page for getting the app, with a line inviting to get it. */
    class AppShareable(context: Context?) : ShareableV2() {
        private val context = context ?: TorlaNixApp.getAppContext()

        fun createLink(): String = shopPageUrl("/V2/App")

        fun createDescription(): String = context.getString(R.string.share_app_description, context.getString(R.string.app_name))

        override suspend fun share(activity: Activity) =
            NyShare.Builder().setTitle(createDescription()).setLink(createLink()).build().share(activity)
    }

    /**
     * A coupon ([couponId]) with its [title] and [description]: its detail on the shop's site; a first-download
     * coupon is shared as a gift for installing the app.
     */
    class ECouponShareable(
        private val activity: Activity,
        private val title: String,
        private val description: String,
        private val couponId: Long,
    ) : ShareableV2() {
        fun createLink(): String = shopPageUrl("/V2/ECoupon/Detail/$couponId")

        fun createDescription(): String = "$title\n$description"

        fun createFirstdownloadLink(): String = createLink() + "?from=FirstDownload"

        fun createFirstdownloadDescription(): String = activity.getString(R.string.coupon_share_first_download, title)

        override suspend fun share(activity: Activity) =
            NyShare.Builder().setTitle(createDescription()).setLink(createLink()).build().share(activity)
    }

    /** A CMS custom page ([pageHashCode]) on the shop's site, with its description ([text]). */
    class CmsCustomPageShareable(private val pageHashCode: String?, private val text: String) : ShareableV2() {
        fun createLink(): String = shopPageUrl("/V2/CustomPage/$pageHashCode")

        fun createMessage(): String = text

        override suspend fun share(activity: Activity) =
            NyShare.Builder().setTitle(createMessage()).setLink(createLink()).build().share(activity)
    }
}
