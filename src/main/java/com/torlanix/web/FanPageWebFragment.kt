package com.torlanix.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlanix.R
import com.torlanix.base.views.appcompat.ActionBarFragment

/** The shop's fan page on its site, in a web view. */
class FanPageWebFragment : ActionBarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        shopWebView(inflater.context, shopPageUrl("/V2/FanPage")).also { setActionBarTitle(getString(R.string.fan_page_web_title)) }
}
