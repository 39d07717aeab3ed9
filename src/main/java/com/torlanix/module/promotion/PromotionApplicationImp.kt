package com.torlanix.module.promotion

import android.content.Context
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.modulecontract.PromotionApplication
import com.torlanix.sidebar.ServerListFragment
import com.torlanix.sidebar.newsidebar.SidebarRepo

/** The promotion module as the app loads it (META-INF/services): its screen lists the shop's promotions. */
class PromotionApplicationImp : PromotionApplication {
    /** Nothing to set up: the list asks the shop's server when it opens. */
    override fun initialize(context: Context) = Unit

    override fun getPromotionFragmentName(): String = PromotionListFragment::class.java.name
}

/** The shop's running promotions (the promotion module's screen, opened from the side bar): one row a promotion. */
class PromotionListFragment : ServerListFragment() {
    override fun title(): String = getString(R.string.promotion_list_title)

    override fun load() = SidebarRepo().getPromotions()

    override fun rowText(row: JsonObject): String = row.get("Title").asString
}
