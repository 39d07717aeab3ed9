/*
 * Fills the ServerListFragment hooks: the screen title, the rows loaded from SidebarRepo for the
 * location-list mode in the route arguments, each row's text and the tap action.
 */
package com.torlanix.o2oshop.newlocation

import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.router.args.O2OLocationListFragmentArgs
import com.torlanix.sidebar.ServerListFragment
import com.torlanix.sidebar.newsidebar.SidebarRepo

/** The shop's stores, listed as the shop's location-list mode says; a tap on a store dials it. */
class O2OLocationListFragment : ServerListFragment() {
    override fun title(): String = getString(R.string.o2o_location_title)

    /**
     * requireArguments throws when the fragment has no arguments.
     */
    override fun load() = SidebarRepo().getLocations(O2OLocationListFragmentArgs.fromBundle(requireArguments()).locationListMode)

    /**
     * Name, City, Address and Phone must all be present and non-null; otherwise asString throws.
     */
    override fun rowText(row: JsonObject) =
        "${row.get("Name").asString}\n${row.get("City").asString} ${row.get("Address").asString} · ${row.get("Phone").asString}"

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    override val rowClick: (JsonObject) -> Unit = { row ->
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + row.get("Phone").asString)))
    }
}
