package com.torlanix.web

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** A web page ([EXTRA_URL]: a path of the shop's site or a full address). */
open class WebViewContentActivity : AppCompatActivity() {
    /** The address this screen shows. */
    open fun url(): String = shopLink(intent.getStringExtra(EXTRA_URL).orEmpty())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(shopWebView(this, url()))
    }

    companion object {
        /** The side bar's link rows carry their address under this key. */
        const val EXTRA_URL = "com.torlanix.cms.customlinkurl"
    }
}
