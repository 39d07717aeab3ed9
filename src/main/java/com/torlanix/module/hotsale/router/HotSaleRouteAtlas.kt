package com.torlanix.module.hotsale.router

import com.torlanix.module.hotsale.HotSaleRankingActivity
import com.torlanix.nineyirouter.CustomRouteAtlas

/**
 * The hot-sale module's route: the ranking's own screen (routingHotSaleRankingActivity, link path /v2/hotsale).
 * It has none until the module is initialized with the app's [packageName], whose screens it opens.
 */
class HotSaleRouteAtlas(private val packageName: String) : CustomRouteAtlas() {
    override fun activityRoutes(): List<ActivityRoute> =
        if (packageName.isEmpty()) emptyList()
        else listOf(ActivityRoute("routingHotSaleRankingActivity", HotSaleRankingActivity::class.java.name, "/v2/hotsale"))
}
