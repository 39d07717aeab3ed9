package com.torlanix.category.salepagelisthistory

import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.router.args.toProductPage
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.sidebar.ServerListFragment
import com.torlanix.sidebar.newsidebar.SidebarRepo

/**
 * The products the visitor viewed last: the product page keeps their ids, oldest first and comma-separated, under
 * [BROWSE_RECORD]; this lists them newest first, and a tap opens the product page again.
 */
class SalePageListHistoryFragment : ServerListFragment() {
    override fun title(): String = getString(R.string.browse_history_title)

    override fun load() = SidebarRepo().getSalePages(
        TorlaNixSharedPrefs(requireContext()).getString(BROWSE_RECORD, "").orEmpty()
            .split(',').mapNotNull { it.toIntOrNull() }.reversed()
    )

    override fun rowText(row: JsonObject): String = row.get("Title").asString

    override val rowClick: (JsonObject) -> Unit = { row -> NyRouteDestinations.toProductPage(row.get("Id").asInt).navigate(activity) }

    companion object {
        private const val BROWSE_RECORD = "com.torlanix.browse.record"
    }
}
