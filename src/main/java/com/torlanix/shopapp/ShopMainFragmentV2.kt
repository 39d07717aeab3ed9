package com.torlanix.shopapp

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.modulecontract.ModuleApplicationLoader
import com.torlanix.base.modulecontract.hotsale.HotSaleApplication
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.module.infomodule.ui.home.InfoModuleRecommendFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/** One main tab of the shop's home: a category, the info module (articles) or the weekly hot-sale ranking. */
data class MainTab(val Id: Int = 0, val Type: String = "", val Title: String = "", val CategoryId: Int = 0)

/** The main tabs as the home page last loaded them, for pages that show a tab's title. */
object MainTabsHelper {
    private fun prefs(context: Context) = context.getSharedPreferences("com.torlanix.shopapp.maintabs", Context.MODE_PRIVATE)

    fun saveTabs(context: Context, tabs: List<MainTab>) = prefs(context).edit().putString("tabs", Gson().toJson(tabs)).apply()

    private fun getTabs(context: Context): List<MainTab> =
        Gson().fromJson(prefs(context).getString("tabs", "[]"), object : TypeToken<List<MainTab>>() {}.type)

    /** The title of the info-module tab, or "" when the shop has none. */
    fun getInfoModuleTabTitle(context: Context): String = getTabs(context).firstOrNull { it.Type == "InfoModule" }?.Title.orEmpty()
}

/** The shop's home page in native mode: its main tabs from the server, one page each. */
class ShopMainFragmentV2 : Fragment(R.layout.fragment_shop_main) {
    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tabLayout = view.findViewById<TabLayout>(R.id.shop_main_tabs)
        val pager = view.findViewById<ViewPager2>(R.id.shop_main_pager)
        val colors = CmsColor.getInstance()
        tabLayout.setBackgroundColor(colors.headerBackgroundColor())
        tabLayout.setSelectedTabIndicatorColor(colors.handleColor())
        tabLayout.setTabTextColors(0xFF666666.toInt(), colors.handleColor())
        disposables.add(ApiClients.shop().getMainTabs(NyConfigV2.getShopId())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<List<MainTab>>() {
                override fun onNext(tabs: List<MainTab>) {
                    MainTabsHelper.saveTabs(requireContext(), tabs)
                    pager.adapter = object : FragmentStateAdapter(this@ShopMainFragmentV2) {
                        override fun getItemCount() = tabs.size
                        override fun createFragment(position: Int) = createTabFragment(tabs[position])
                    }
                    TabLayoutMediator(tabLayout, pager) { tab, position -> tab.text = tabs[position].Title }.attach()
                }
            }))
    }

    /**
     * The page of [tab]: the info module's editor's picks, the hot-sale module's ranking (when the app has that
     * module), or the names the server lists for the tab.
     */
    private fun createTabFragment(tab: MainTab): Fragment {
        val hotSale = if (tab.Type == "HotSale") ModuleApplicationLoader.find<HotSaleApplication>(requireContext()) else null
        return when {
            tab.Type == "InfoModule" -> InfoModuleRecommendFragment()
            hotSale != null -> childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, hotSale.getFragmentClassName())
            else -> MainTabPageFragment.newInstance(tab.Id)
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}

/** One main tab's page: the names the server lists for it (a category's sale pages). */
class MainTabPageFragment : Fragment(R.layout.fragment_main_tab_page) {
    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.main_tab_items)
        disposables.add(ApiClients.shop().getMainTabItems(NyConfigV2.getShopId(), requireArguments().getInt("tabId"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<List<String>>() {
                override fun onNext(items: List<String>) {
                    list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, items)
                }
            }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(tabId: Int) = MainTabPageFragment().apply { arguments = Bundle().apply { putInt("tabId", tabId) } }
    }
}
