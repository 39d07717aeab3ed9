/*
 * Shows recommended info modules in a vertical list with pull-to-refresh, driven by an injected
 * presenter through the InfoModuleRecommendContract view callbacks. onCreateView injects
 * dependencies, builds the view tree and attaches itself to the presenter. setupRecyclerView then
 * starts the first load, and onRefresh starts later reloads. The presenter's results come back
 * through showInfoModules or showEmptyView. Margin, action bar title, analytics and tab title all
 * depend on whether the fragment stands alone or sits inside a parent fragment.
 */
package com.torlanix.module.infomodule.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NySwipeRefreshLayout
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.dagger.ComponentProvider
import com.torlanix.module.infomodule.ui.InfoModuleCommonItemDecoration
import com.torlanix.module.infomodule.ui.InfoModuleCommonListAdapter
import com.torlanix.module.infomodule.ui.wrapper.InfoModuleWrapper
import com.torlanix.shopapp.MainTabsHelper
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.views.TorlanixEmptyView
import javax.inject.Inject

class InfoModuleRecommendFragment : PullToRefreshFragmentV3(), InfoModuleRecommendContract.View {

    /**
     * Both injected fields are filled at the start of onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: InfoModuleRecommendPresenter

    @Inject
    lateinit var adapter: InfoModuleCommonListAdapter

    /**
     * Assigned in onCreateView, so the show callbacks must not arrive before that has run.
     */
    private lateinit var emptyView: TorlanixEmptyView
    private lateinit var recyclerView: RecyclerView

    override fun showEmptyView() {
        emptyView.show()
        recyclerView.visibility = View.GONE
    }

    override fun setupRecyclerView() {
        // Top spacing uses the middle margin when standalone and the shop home margin when nested
        // in a parent fragment.
        recyclerView.addItemDecoration(
            InfoModuleCommonItemDecoration(
                if (parentFragment == null)
                    UiUtils.getDimensionPixelSize(com.torlanix.module.base.R.dimen.middle_margin_top)
                else
                    UiUtils.getDimensionPixelSize(com.torlanix.module.base.R.dimen.shop_home_top_margin)
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { infoModuleWrapper ->
            openInfoModule(this, infoModuleWrapper)
        }
        // Passes false for the initial load, unlike onRefresh, which passes true.
        presenter.loadInfoModules(false)
    }

    override fun showInfoModules(infoModules: List<InfoModuleWrapper>) {
        emptyView.hide()
        recyclerView.visibility = View.VISIBLE
        adapter.setData(infoModules)
        // Redraws the whole list because setData replaces the data without any diff.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The action bar title is set only when standalone, so getTabTitle here always returns the
        // default recommendation string.
        if (parentFragment == null)
            setActionBarTitle(getTabTitle())
        recyclerView.addOnScrollListener(NewPauseOnScrollListener(null))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection runs first so the presenter and adapter exist before attachView below and
        // before any callback it triggers.
        ComponentProvider.getInfoModuleComponent().recommendComponentBuilder().build().inject(this)

        // With attachToRoot true, inflate returns the root from createSwipeRefreshLayout, not the
        // inflated layout, and the cast to NySwipeRefreshLayout below depends on that.
        val view = inflater.inflate(
            R.layout.infomodule_recommandation_layout,
            createSwipeRefreshLayout(
                inflater,
                container
            ),
            true
        )

        initSwipeRefreshLayout()

        emptyView = view.findViewById(R.id.infomodule_recommandation_empty_img)
        recyclerView = view.findViewById(R.id.infomodule_recommandation_recyclerview)
        (view as NySwipeRefreshLayout).setScrollableChild(recyclerView)
        // Attaching last ensures that both views are already assigned when the presenter can first
        // call back.
        presenter.attachView(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released only when the fragment itself is destroyed, not when its view
        // is.
        presenter.release()
    }

    override fun onRefresh() {
        presenter.loadInfoModules(true)
    }

    override fun onResume() {
        super.onResume()
        // Only a standalone fragment sends the info module screen view; onStart sends its own
        // screen name in every case.
        if (parentFragment == null)
            AnalyticsManager.getInstance()
                .sendScreenView(getString(com.torlanix.module.base.R.string.fa_info_module), null, null)
    }

    override fun onStart() {
        super.onStart()
        sendScreenView(getString(com.torlanix.module.base.R.string.ga_screen_name_infomodule_recommandation))
    }

    private fun getTabTitle(): String {
        // A nested fragment uses the main tab's info module title when it is non-empty; otherwise
        // the default recommendation string is used.
        return if (parentFragment != null && MainTabsHelper.getInfoModuleTabTitle(requireContext()).isNotEmpty()) {
            MainTabsHelper.getInfoModuleTabTitle(requireContext())
        } else {
            getString(R.string.infomodule_recommandation)
        }
    }

    companion object {
        /**
         * A null wrapper is ignored; otherwise the detail screen opens with the wrapper's type and
         * id and the current tab title.
         */
        private fun openInfoModule(fragment: InfoModuleRecommendFragment, wrapper: InfoModuleWrapper?) {
            if (wrapper != null)
                ActivityNavUtils.navigateToInfoModuleDetail(fragment.activity, wrapper.getType(), wrapper.getId(), fragment.getTabTitle())
        }
    }
}
