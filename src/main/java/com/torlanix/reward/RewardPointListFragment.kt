package com.torlanix.reward

import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.settings.NySetting
import com.torlanix.sidebar.ServerListFragment
import com.torlanix.sidebar.newsidebar.SidebarRepo

/** The member's reward points: one row an entry (date, what for, points), newest first. */
class RewardPointListFragment : ServerListFragment() {
    override fun title(): String = getString(R.string.reward_point_title)

    override fun load() = SidebarRepo().getRewardPoints(NySetting(requireContext()).getMemberCode())

    override fun rowText(row: JsonObject) =
        getString(R.string.reward_point_row, row.get("Date").asString, row.get("Title").asString, row.get("Points").asInt)
}
