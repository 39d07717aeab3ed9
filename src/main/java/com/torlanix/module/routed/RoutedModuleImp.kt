package com.torlanix.module.routed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torlanix.base.modulecontract.ModuleApplication
import com.torlanix.base.modulecontract.RoutedModule
import com.torlanix.web.shopPageUrl
import com.torlanix.web.shopWebView

/** The routed module as the app loads it (META-INF/services): its one screen opens by its route. */
class RoutedModuleImp : ModuleApplication, RoutedModule {
    /** Nothing to set up: the screen loads the shop's page when it opens. */
    override fun initialize(context: Context) = Unit

    override fun getFragmentName(): String = RoutedModuleFragment::class.java.name
}

/** The routed module's screen: the module's page on the shop's site. */
class RoutedModuleFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        shopWebView(inflater.context, shopPageUrl("/V2/Module/Routed"))
}
