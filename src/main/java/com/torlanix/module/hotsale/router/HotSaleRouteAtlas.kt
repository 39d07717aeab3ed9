package com.torlanix.module.hotsale.router

import com.torlanix.module.hotsale.HotSaleRankingActivity
import com.torlanix.nineyirouter.CustomRouteAtlas

/**
 * The hot-sale module's route (routingHotSaleRankingActivity): the ranking's own screen. It has none until the
 * module is initialized with the app's [packageName], whose screens it opens.
 */
class HotSaleRouteAtlas(private val packageName: String) : CustomRouteAtlas() {
    override fun activityRoutes(): Map<String, String> =
        if (packageName.isEmpty()) emptyMap() else mapOf("routingHotSaleRankingActivity" to HotSaleRankingActivity::class.java.name)
}
