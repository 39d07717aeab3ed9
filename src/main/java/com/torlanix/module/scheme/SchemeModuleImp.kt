package com.torlanix.module.scheme

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torlanix.base.modulecontract.ModuleApplication
import com.torlanix.base.modulecontract.SchemeModule
import com.torlanix.web.WebViewContentActivity
import com.torlanix.web.shopLink
import com.torlanix.web.shopWebView

/** The scheme module as the app loads it (META-INF/services): its one screen opens with the link it is given. */
class SchemeModuleImp : ModuleApplication, SchemeModule {
    /** Nothing to set up: the screen loads its page when it opens. */
    override fun initialize(context: Context) = Unit

    override fun getFragmentName(): String = SchemeModuleFragment::class.java.name
}

/** The scheme module's screen: the page of the link in its arguments (a side-bar row's Url), on the shop's site. */
class SchemeModuleFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        shopWebView(inflater.context, shopLink(requireArguments().getString(WebViewContentActivity.EXTRA_URL).orEmpty()))
}
