package com.torlanix.trace

import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.router.args.toProductPage
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.settings.NySetting
import com.torlanix.sidebar.ServerListFragment
import com.torlanix.sidebar.newsidebar.SidebarRepo

/** The sale pages the member traces; a tap opens the product page. */
class TraceSalePageListFragment : ServerListFragment() {
    override fun title(): String = getString(R.string.trace_list_title)

    override fun load() = SidebarRepo().getTraceSalePages(NySetting(requireContext()).getMemberCode())

    override fun rowText(row: JsonObject): String = row.get("Title").asString

    override val rowClick: (JsonObject) -> Unit = { row -> NyRouteDestinations.toProductPage(row.get("Id").asInt).navigate(activity) }
}
