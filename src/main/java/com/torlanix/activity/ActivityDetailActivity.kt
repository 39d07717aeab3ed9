package com.torlanix.activity

import com.torlanix.web.WebViewContentActivity
import com.torlanix.web.shopPageUrl

/** The detail page of one of the shop's activities ([EXTRA_ACTIVITY_ID]) on its site. */
class ActivityDetailActivity : WebViewContentActivity() {
    override fun url(): String = shopPageUrl("/V2/Activity/" + intent.getIntExtra(EXTRA_ACTIVITY_ID, 0))

    companion object {
        const val EXTRA_ACTIVITY_ID = "com.torlanix.activity.id"
    }
}
