package com.torlanix.navigationpage

import android.content.Context
import android.os.Bundle
import com.torlanix.base.router.args.salePageListBundle
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.activity.ActivityDetailActivity
import com.torlanix.sidebar.models.SideBarInterface
import com.torlanix.sidebar.models.SideBarItem
import com.torlanix.sidebar.models.SideBarMemberBarCode
import com.torlanix.sidebar.newsidebar.SideBarAdapter

/** Makes side-bar rows from the server's items. */
class MultiLayerSideBarItemCreator(private val context: Context) {

    /** The row of one server item `{Title, NavigateName, Url?, ShopCode? (wallet rows), CategoryId? (category list rows), ActivityId? (activity rows), Children?}`, with its children. */
    fun create(item: JsonObject): SideBarInterface {
        val title = item.get("Title").asString
        val name = item.get("NavigateName").asString
        if (name == "BarcodeDialog") return SideBarMemberBarCode(title, name)
        val bundle = Bundle().apply {
            item.get("Url")?.takeUnless { it.isJsonNull }?.let { putString(CUSTOM_LINK_URL, it.asString) }
            item.get("ShopCode")?.takeUnless { it.isJsonNull }?.let { putString(SideBarAdapter.WALLET_SHOP_CODE, it.asString) }
            item.get("CategoryId")?.takeUnless { it.isJsonNull }?.let { putAll(salePageListBundle(it.asInt)) }
            item.get("ActivityId")?.takeUnless { it.isJsonNull }?.let { putInt(ActivityDetailActivity.EXTRA_ACTIVITY_ID, it.asInt) }
        }.takeUnless { it.isEmpty }
        return SideBarItem(title, name, bundle, item.getAsJsonArray("Children")?.map { create(it.asJsonObject) })
    }

    /** The switch-currency (region) row. */
    fun switchRegion(): SideBarInterface =
        SideBarItem(context.getString(R.string.sidebar_switch_currency), "com.torlanix.switchCurrency.SwitchCurrencyFragment", null, null)

    /** The switch-language row. */
    fun switchLocale(): SideBarInterface =
        SideBarItem(context.getString(R.string.sidebar_switch_language), "com.torlanix.switchlang.SwitchLangFragment", null, null)

    companion object {
        /** The bundle key of a custom link row's URL (the side bar reads it back). */
        const val CUSTOM_LINK_URL = "com.torlanix.cms.customlinkurl"
    }
}

/** The side bar's top-level rows: the server's items, then the switch rows the shop's locale settings offer. */
class MultiLayerSidebarListGenerator(private val creator: MultiLayerSideBarItemCreator) {
    fun generate(items: JsonArray, hasRegionSwitchOption: Boolean, hasLocaleSwitchOption: Boolean): MutableList<SideBarInterface> {
        val rows = items.map { creator.create(it.asJsonObject) }.toMutableList()
        if (hasRegionSwitchOption) rows += creator.switchRegion()
        if (hasLocaleSwitchOption) rows += creator.switchLocale()
        return rows
    }
}
