package com.torlanix.shopinformation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlanix.R
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.web.shopPageUrl
import com.torlanix.web.shopWebView

/** The shop's information page (about, hours, contact) on its site, in a web view. */
class ShopInformationTabFragment : ActionBarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        shopWebView(inflater.context, shopPageUrl("/V2/ShopInfo")).also { setActionBarTitle(getString(R.string.shop_information_title)) }
}
