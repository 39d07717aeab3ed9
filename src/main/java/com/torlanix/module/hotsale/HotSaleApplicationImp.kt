/*
 * Plugs the hot-sale module into the app through AutoService as a ModuleApplication. It stores the
 * app's package name when initialized, names the ranking fragment class for hosts, and builds the
 * module's route atlas from that stored name.
 */
package com.torlanix.module.hotsale

import android.content.Context
import com.google.auto.service.AutoService
import com.torlanix.base.modulecontract.ModuleApplication
import com.torlanix.base.modulecontract.RouteAtlasProvider
import com.torlanix.base.modulecontract.hotsale.HotSaleApplication
import com.torlanix.module.hotsale.router.HotSaleRouteAtlas
import com.torlanix.nineyirouter.CustomRouteAtlas

@AutoService(ModuleApplication::class)
class HotSaleApplicationImp : HotSaleApplication, RouteAtlasProvider {

    private var packageName: String? = null

    override fun initialize(context: Context) {
        packageName = context.packageName
    }

    override fun getFragmentClassName(): String {
        return HotSaleRankingFragment::class.java.name
    }
    /**
     * The atlas gets the package name that initialize stored, so initialize has to run first for
     * the atlas to carry it.
     */
    override fun createRouteAtlas(): CustomRouteAtlas {
        return HotSaleRouteAtlas(packageName.orEmpty())
    }
}
