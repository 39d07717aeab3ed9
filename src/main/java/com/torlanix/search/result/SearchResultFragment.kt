/*
 * Displays keyword search results as product cards with pull-to-refresh, paging, filter and sort
 * sheets, hot-suggestion tags and a recommendation block when a search returns no items. onAttach
 * feeds the arguments into the activity-scoped SearchResultViewModel. onCreateView inflates
 * rootView, which every lazy view lookup needs, and onActivityCreated subscribes the LiveData
 * observers and the load-more scroll listener. A change of query options clears the adapter and
 * requests a fresh page; searchResult then either appends cards or runs onFilterResultList, which
 * shows the count or the empty state and requests recommendations. Product entities flow through
 * productCardDataSource, which the repo, the product card view model and updateProducts all share.
 */
package com.torlanix.search.result

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.TorlaNixApp
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.AppSettingPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.enumator.IOrderByEnum
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.router.args.ProductPageEntryUtils
import com.torlanix.base.utils.Quadruple
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.appendWithSpan
import com.torlanix.category.OrderListItemClickListener
import com.torlanix.category.SalePageListMode
import com.torlanix.category.SearchOrderByEnum
import com.torlanix.category.decoration.SpacesItemDecoration
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.category.salepagetoolbarcontroller.TabBarController
import com.torlanix.graphql.PagingOutput
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.SearchPageRecommendARepo
import com.torlanix.search.SearchRepo
import com.torlanix.search.SearchResultPageRecommendARepo
import com.torlanix.search.toSearchResultPageMetaData
import com.torlanix.search.result.filter.SearchFilterBottomSheetDialogFragment
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.theme.setNyThemeContent
import com.torlanix.thirdpartyrecommend.RecommendProductType
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper
import com.torlanix.thirdpartyrecommend.ui.RecommendCustomUISetting
import com.torlanix.thirdpartyrecommend.ui.RecommendProductLayout
import com.torlanix.ui.SearchResultMode
import com.torlanix.ui.StackLayout
import com.torlanix.ui.StackLayout.LayoutParams
import com.torlanix.ui.TripleLayoutRecyclerView
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.search.result.SearchResultViewModel.Event.StartRecommendProductLoading
import com.torlanix.module.base.R as BaseR

/**
 * Loadable lets NewLoadMoreScrollListener call onLoadMore while scrolling; createAdapter also
 * passes this fragment twice into the adapter.
 */
class SearchResultFragment : PullToRefreshFragmentV3(), NewLoadMoreScrollListener.Loadable {
    /**
     * Each lazy view is looked up in rootView on first access and then cached, so none may be
     * touched before onCreateView assigns rootView; the lateinit read would throw otherwise.
     */
    private val mainLayout: View by lazy { rootView.findViewById(R.id.salepage_list_main_layout) }
    private val emptyLayout: ConstraintLayout by lazy {
        rootView.findViewById(R.id.empty_layout)
    }
    private val poweredByText: TextView by lazy {
        rootView.findViewById(R.id.search_empty_powered_by_smart_tag)
    }
    private val shopBrandBottom: RelativeLayout by lazy {
        rootView.findViewById(R.id.shop_brand_bottom)
    }
    private val radioBanner: RadioBannerV2 by lazy {
        rootView.findViewById(R.id.salepage_list_radiogroup)
    }
    private val progressBar: ProgressBar by lazy {
        rootView.findViewById(R.id.progressbar)
    }
    private val recyclerView: TripleLayoutRecyclerView by lazy {
        rootView.findViewById(R.id.recyclerview)
    }
    /**
     * Created in onAttach and replaced on every list mode switch; while it is null, applyListMode
     * returns without changing anything.
     */
    private var spacesDecoration: SpacesItemDecoration? = null
    /**
     * Assigned in onActivityCreated; before that, resetList skips the paging reset.
     */
    private var loadMoreListener: NewLoadMoreScrollListener? = null
    private val tabBarLayout: LinearLayout by lazy { rootView.findViewById(R.id.salepage_list_tabbar) }
    private val hotSuggestLayout: View by lazy { rootView.findViewById(R.id.search_hotsuggest_layout) }
    private val hotSuggestView: StackLayout by lazy { rootView.findViewById(R.id.search_hotsuggest_view) }
    private val filterButton: LinearLayout by lazy { rootView.findViewById(R.id.salepage_list_filter_button) }
    private val filterButtonText: TextView by lazy { rootView.findViewById(R.id.salepage_list_filter_button_text) }
    private val orderByButton: LinearLayout by lazy { rootView.findViewById(R.id.salepage_list_orderby_button) }
    private val orderByButtonText: TextView by lazy { rootView.findViewById(R.id.salepage_list_orderby_button_text) }
    private val filterLayout: ViewGroup by lazy { rootView.findViewById(R.id.salepage_list_filter_layout) }
    private val countFixedView: View by lazy { rootView.findViewById(R.id.search_count_fixed_view) }
    private val countTitle: TextView by lazy { rootView.findViewById(R.id.salepage_list_count_title) }
    private val smartTagProvider: TextView by lazy {
        rootView.findViewById(R.id.salepage_list_smart_tag_provider)
    }
    private val recommendProducts: ComposeView by lazy {
        rootView.findViewById(R.id.recommend_products)
    }

    companion object {
        /**
         * A null categoryId or shippingType is stored as an empty string inside the parcelable
         * argument, while searchType is stored as given, possibly null, and onAttach turns a
         * missing value into "". The part-number flag is read back from the bundle on every fetch.
         */
        fun newInstance(
            searchWord: String,
            searchType: String?,
            shippingType: String?,
            categoryId: String?,
            isSearchByPartNumber: Boolean = false,
        ): SearchResultFragment {
            return SearchResultFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        "com.torlanix.search.result.ARG",
                        SearchResultFragmentArgument(
                            searchWord,
                            categoryId ?: "",
                            shippingType = shippingType ?: "",
                        )
                    )
                    putString("com.torlanix.extra.searchType", searchType)
                    putBoolean("com.torlanix.extra.isSearchByPartNumber", isSearchByPartNumber)
                }
            }
        }
    }

    /**
     * Scoped to the activity, so the factory runs only when the activity holds no
     * SearchResultViewModel yet; other fragments of the same activity get the same instance and
     * its repo.
     */
    private val searchViewModel: SearchResultViewModel by activityViewModels { createViewModelFactory() }
    /**
     * Scoped to this fragment and built on the same productCardDataSource that the search repo
     * receives.
     */
    private val productCardViewModel: ProductCardViewModel by viewModels { createProductCardViewModelFactory() }

    /**
     * Runs lazily on first access of searchViewModel, normally in onAttach, so requireContext has
     * an attached context; the product card data source handed to SearchRepo is this fragment's
     * own instance.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory =
        SearchResultViewModelFactory(
            application = context?.applicationContext as Application,
            repo = SearchRepo(
                productCardDataSource = productCardDataSource,
                searchPageRecommendARepo = SearchPageRecommendARepo(requireContext()),
                searchResultPageRecommendARepo = SearchResultPageRecommendARepo(requireContext()),
                appSettingPrefs = AppSettingPrefs(requireContext())
            ),
        )

    private fun createProductCardViewModelFactory(): ViewModelProvider.Factory =
        ProductCardViewModelFactory(requireContext(), productCardDataSource)

    private lateinit var rootView: View

    private val salePageAdapter: SalePageCategoryAdapterV3 by lazy { createAdapter() }
    /**
     * Shared store of product cards: the search repo, the product card view model and
     * updateProducts all read or write this one instance.
     */
    private val productCardDataSource = DefaultProductCardDataSource()
    /**
     * Assigned in onAttach before any query can run; used to tag search tracking.
     */
    private lateinit var searchType: String
    /**
     * Mirrors the last mode applied by applyListMode and is pushed back into the radio banner in
     * onStart and after each result page.
     */
    private var listMode = ListMode.GRID
    /**
     * Stays null until selectedOrderBy emits; readers then fall back to SearchOrderByEnum.DEFAULT.
     */
    private var searchOrderBy: SearchOrderByEnum? = null

    private fun createAdapter() = SalePageCategoryAdapterV3(this, this)

    // Event handlers
    private fun onFilterClick(view: View?) {
        val fragment = SearchFilterBottomSheetDialogFragment()
        // Shown on childFragmentManager, so the sheet is bound to this fragment rather than to the
        // activity.
        fragment.show(childFragmentManager, "TagFilter")
    }

    private fun onOrderClick(view: View?) {
        // The chosen order returns through orderListener to onOrderByChanged, which triggers a
        // full refresh.
        OrderBottomSheetDialogFragment(1, false).apply {
            setOnOrderItemClickListener(orderListener)
            show(this@SearchResultFragment.childFragmentManager, "TagOrder")
            // Checks the relevance order while no order has been chosen.
            setSelectedOrder(searchOrderBy ?: SearchOrderByEnum.DEFAULT)
        }
    }

    /**
     * Driven by the selectedOrderBy LiveData; the stored value feeds both the card sort in
     * updateProducts and the preselection in onOrderClick.
     */
    private fun onOrderBySelected(orderByEnum: SearchOrderByEnum) {
        searchOrderBy = orderByEnum
        orderByButtonText.setText(getString(orderByEnum.resourceId))
    }

    private fun onTagClick(v: View?) {
        // The cast holds because showHotSuggestions attaches tagClickListener only to TextViews;
        // the tag text starts a new search screen instead of refreshing this one.
        val text = (v as TextView).text.toString()
        ActivityNavUtils.navigateToSearchResult(context, text, false, null, null, false)
    }

    private fun onSearchResultLoaded(data: Quadruple<List<ProductCardEntity>, String, PagingOutput, Boolean>) {
        this.getRefreshLayout()?.run {
            isRefreshing = false
            progressBar.visibility = View.GONE

            // A true flag only appends the cards; otherwise the full first-page handling in
            // onFilterResultList decides between results and the empty state.
            if (data.fourth!!) {
                updateProducts(data.first!!)
            } else {
                onFilterResultList(data.first!!, data.third!!, this, data.second!!)
            }
        }
        mainLayout.visibility = View.VISIBLE
    }

    private fun onProductsLoaded(products: List<ProductCardEntity>) {
        // The productList LiveData hands its items straight to the shared data source.
        productCardDataSource.updateItems(products)
    }

    private fun onQueryOptionsChanged(queryOptions: QueryOptions) {
        // After a locale change the locale is stored and onRefresh reloads the page, which skips
        // the search tracking and fetchSearchExtras done in the other branch.
        if (searchViewModel.isLocaleChanged()) {
            searchViewModel.updateLocale(LocaleConfig(rootView.context).localeCode)
            onRefresh()
        } else {
            progressBar.visibility = View.VISIBLE
            searchViewModel.setThreshold(0.8)
            searchViewModel.setLoading(true)
            AnalyticsManager.run {
                // One new id per query goes both to the tracker and to the view model, so later
                // events of this search can carry the same id.
                val uuid =
                    AnalyticsManager.createFbUUID()
                getInstance().trackSearch(context, searchType, uuid)
                searchViewModel.setSearchTrackingInfo(searchType, uuid)
            }

            // The list is cleared before the refresh so the first page is not appended to earlier
            // results and load-more paging restarts from its initial state.
            resetList()
            searchViewModel.run {
                refreshSalePages(
                    isSearchByPartNumber = isSearchByPartNumber()
                )
                fetchSearchExtras(isSearchByPartNumber = isSearchByPartNumber())
            }
        }
    }
    private fun onCountChanged(count: Int) {
        updateFilterCount(count, rootView.context)
    }
    private fun onEmptyStateChanged(state: Int?) {
        // Only state 1 acts; null and any other value leave the screen unchanged, and the refresh
        // layout is hidden behind the empty layout.
        if (state == 1) {
            searchViewModel.onEmptyResult()
            showEmptyLayout()
            getRefreshLayout()?.visibility = View.GONE
        }
    }
    private fun onTitleChanged(title: String) {
        // The keyword is appended to the localized title prefix, so keyword "shoes" yields that
        // prefix followed by "shoes".
        updateTitle(getString(R.string.search_salepage_title) + title)
    }
    private fun onSuggestionsLoaded(hotSuggest: List<String>) {
        // The progress bar is hidden here as well, because suggestions can arrive for a search
        // that lists no products.
        progressBar.visibility = View.GONE
        showHotSuggestions(hotSuggest)
    }

    private fun onRecommendLoading(start: StartRecommendProductLoading) {
        recommendProducts.run {
            if (findViewTreeLifecycleOwner() != null) {
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
            }
            // Placeholder with no title and no products, shown (again, after an empty result hid
            // the view) until recommendProducts delivers.
            visibility = View.VISIBLE
            setNyThemeContent {
                RecommendProductLayout(
                    isLoading = true,
                    productList = emptyList(),
                    customUISetting = RecommendCustomUISetting(titleText = ""),
                    bannerUrl = null,
                    productType = RecommendProductType.Grid,
                )
            }
        }
    }

    private fun onRecommendLoaded(data: RecommendProductWrapper) {
        // Product cards are refreshed before the block is rebuilt.
        productCardViewModel.refresh()

        recommendProducts.run {
            // The dispose strategy is set only when a lifecycle owner is found in the view tree;
            // otherwise the ComposeView keeps its default strategy.
            if (findViewTreeLifecycleOwner() != null) {
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
            }

            // An empty recommendation hides the compose view, without the loading spinner (which
            // would run on hidden), and is not tracked.
            if (data.products.isEmpty()) {
                setContent {}
                recommendProducts.visibility = View.GONE
            } else {
                setNyThemeContent {
                    val uiSetting = RecommendCustomUISetting(
                        titleText = data.titleText,
                        horizontalPadding = 12,
                        itemSpacing = 12,
                        copyRight = RecommendCustomUISetting.CopyRight(
                            authorizedSrc = data.authorizedSrc,
                        )
                    )

                    RecommendProductLayout(
                        isLoading = false,
                        productList = data.products,
                        customUISetting = uiSetting,
                        bannerUrl = data.bannerUrl,
                        productType = RecommendProductType.Grid,
                    )
                }
            }

            if (data.products.isNotEmpty()) {
                AnalyticsManager.run {
                    getInstance().trackRecommendProducts(data)
                }
            }
        }
    }

    private fun onRadioBannerClick(
        mode: SalePageListMode,
    ) {
        // Selecting a mode in the radio banner goes through the same switch as any other list mode
        // change.
        changeListMode(mode)
    }

    private fun onOrderByChanged(order: IOrderByEnum) {
        // valueOf requires the toString of the chosen order to equal a SearchOrderByEnum constant
        // name and throws IllegalArgumentException when it does not; searchOrderBy itself is not
        // set here.
        val orderBy = SearchOrderByEnum.valueOf(order.toString())
        orderByButtonText.setText(getString(orderBy.resourceId))
        searchViewModel.setOrderBy(orderBy)
        searchViewModel.trackOrderChange(orderBy.orderType, getString(BaseR.string.fa_search))
        // Any order change reloads from the first page via onRefresh.
        onRefresh()
    }

    private fun onRestrictedChanged(isRestricted: Boolean?) {
        // The restricted flag itself is ignored; every emission, null included, refreshes the
        // product cards.
        productCardViewModel.refresh()
    }

    // Observers
    private fun observeLiveData() {
        // Each observer is bound to viewLifecycleOwner, so it stops with the view and is added
        // again when a new view is created.
        RestrictedProduct.getStatusLiveData().observe(viewLifecycleOwner) { onRestrictedChanged(it) }
        searchViewModel.productList.observe(viewLifecycleOwner) { onProductsLoaded(it) }
        searchViewModel.queryOptions.observe(viewLifecycleOwner) { onQueryOptionsChanged(it) }
        searchViewModel.filterCount.observe(viewLifecycleOwner) { onCountChanged(it) }
        searchViewModel.searchResult.observe(viewLifecycleOwner) { onSearchResultLoaded(it) }
        searchViewModel.hotSuggestions.observe(viewLifecycleOwner) { onSuggestionsLoaded(it) }
        searchViewModel.emptyState.observe(viewLifecycleOwner) { onEmptyStateChanged(it) }
        searchViewModel.keyword.observe(viewLifecycleOwner) { onTitleChanged(it) }
        searchViewModel.recommendLoadingEvent.observe(viewLifecycleOwner) { onRecommendLoading(it) }
        searchViewModel.recommendProducts.observe(viewLifecycleOwner) { onRecommendLoaded(it) }
    }

    // Click listeners
    private fun bindClickListeners() {
        filterButton.setOnClickListener { onFilterClick(it) }
        orderByButton.setOnClickListener { onOrderClick(it) }
        // Observing selectedOrderBy keeps the order button label and searchOrderBy in step with
        // the view model.
        searchViewModel.selectedOrderBy.observe(viewLifecycleOwner) { onOrderBySelected(it) }
    }

    private fun configureDecoration(decoration: SpacesItemDecoration, listMode: SalePageListMode) {
        // The top offset is the tab bar height dimension truncated to whole pixels, and null when
        // the fragment has no context.
        decoration.run {
            setListMode(listMode)
            setTopSpace(BaseR.dimen.xsmall_space)
            setHasHeader(true)
            setTopOffset(context?.resources?.getDimension(BaseR.dimen.salepage_list_tabbar_height)?.toInt())
        }
    }

    private fun isSearchByPartNumber(): Boolean {
        // Read from the arguments on each call, and false when there are no arguments or no such
        // key.
        return arguments?.getBoolean(
            "com.torlanix.extra.isSearchByPartNumber",
            false
        ) ?: false
    }

    private fun showEmptyLayout() {
        emptyLayout.visibility = View.VISIBLE
    }

    private fun hideEmptyLayout() {
        emptyLayout.visibility = View.GONE
    }

    private fun showSearchCount(count: Int) {
        countFixedView.setBackgroundColor(
            requireContext().getColor(BaseR.color.cms_color_white)
        )

        // Builds head text, count and end text as one styled string, with the count in red and
        // both text parts in grey; a count of 42 shows the head, "42" in red, then the end text.
        countTitle.text = SpannableStringBuilder()
            .appendWithSpan(
                resources.getString(R.string.search_salepage_count_head),
                ForegroundColorSpan(resources.getColor(BaseR.color.cms_color_black_20, null))
            )
            .appendWithSpan(count.toString(), ForegroundColorSpan(Color.parseColor("#ff5353")))
            .appendWithSpan(
                resources.getString(R.string.search_salepage_count_end),
                ForegroundColorSpan(resources.getColor(BaseR.color.cms_color_black_20, null))
            )
    }

    private fun updateFilterCount(count: Int, context: Context) {
        filterButtonText.run {
            // A count of 1 to 99 shows the filter label with the count in brackets in the
            // highlight color, 100 or more shows "99+" instead (150 gives "99+"), and 0 or a
            // negative count shows the bare label in grey.
            when (count) {
                in 1..99 -> {
                    val item = context.getString(R.string.search_filter) +
                            context.getString(BaseR.string.brackets, count.toString())

                    text = item
                    setTextColor(CmsColor.getInstance().highlightColor)
                }
                in 100..Int.MAX_VALUE -> {
                    val item = context.getString(R.string.search_filter) +
                            context.getString(BaseR.string.brackets, "99+")

                    text = item
                    setTextColor(CmsColor.getInstance().highlightColor)
                }
                else -> {
                    text = context.getString(R.string.search_filter)
                    setTextColor(context.getColor(BaseR.color.cms_color_black_20))
                }
            }
        }
    }

    private fun showHotSuggestions(data: List<String>) {
        // Old tags are removed first so that repeated loads do not stack duplicate tags.
        hotSuggestView.removeAllViews()

        if (data.isEmpty()) {
            hotSuggestLayout.visibility = View.GONE
        } else {
            hotSuggestLayout.visibility = View.VISIBLE

            // A single LayoutParams instance is shared by every tag view created below.
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val color: Int = CmsColor.getInstance().tagTextColor

            data.forEach { item ->
                val view = TextView(context).apply {
                    text = item
                    setLayoutParams(layoutParams)
                    setBackgroundResource(R.drawable.search_hot_suggest_tag)
                    setTextColor(color)
                    setTextSize(13f)
                    setOnClickListener(tagClickListener)
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.END
                }

                hotSuggestView.addView(view)
            }
        }
    }

    // View & styles
    private fun applyListMode(listMode: SalePageListMode) {
        // With no current decoration the whole switch is skipped; otherwise the old decoration is
        // removed before a new one is added, so decorations never accumulate.
        spacesDecoration?.let {
            recyclerView.removeItemDecoration(it)
            recyclerView.invalidateItemDecorations()
        } ?: return

        val newDecoration = SpacesItemDecoration()
        val newViewType: SalePageCategoryAdapterV3.ViewType

        // GRID uses two spans and the grid card type, LARGE one span with large cards, and every
        // other mode one span with list cards; each branch also records the matching ListMode.
        when (listMode) {
            SalePageListMode.GRID -> {
                configureDecoration(newDecoration, listMode)
                recyclerView.addItemDecoration(newDecoration)
                recyclerView.setViewSpan(2)
                newViewType = SalePageCategoryAdapterV3.ViewType.GRID
                this.listMode = ListMode.GRID
            }
            SalePageListMode.LARGE -> {
                configureDecoration(newDecoration, listMode)
                recyclerView.addItemDecoration(newDecoration)
                recyclerView.setViewSpan(1)
                newViewType = SalePageCategoryAdapterV3.ViewType.LARGE
                this.listMode = ListMode.LARGE
            }
            else -> {
                configureDecoration(newDecoration, listMode)
                recyclerView.addItemDecoration(newDecoration)
                recyclerView.setViewSpan(1)
                newViewType = SalePageCategoryAdapterV3.ViewType.LIST
                this.listMode = ListMode.LIST
            }
        }

        // Kept so the next switch can remove exactly this decoration.
        spacesDecoration = newDecoration
        salePageAdapter.setViewType(newViewType)
    }

    private fun changeListMode(listMode: SalePageListMode) {
        applyListMode(listMode)
    }

    private fun updateTitle(title: String) {
        setActionBarTitle(title)
    }
    private fun updateProducts(list: List<ProductCardEntity>) {
        // Cards are stored by product id, so a repeated id overwrites the earlier entry; the view
        // model is refreshed before sorting.
        list.forEach {
            productCardDataSource.productCardMap[it.getProductId()] = it
        }
        productCardViewModel.refresh()
        // Sorting only happens when the config flag is on, using the chosen order or DEFAULT; the
        // cards are appended, never replacing what the adapter already holds.
        val products = if (NyConfigV2.isProductCardSortEnabled()) {
            productCardViewModel.sortProducts(list, searchOrderBy ?: SearchOrderByEnum.DEFAULT)
        } else {
            list
        }
        salePageAdapter.addProductCards(products)
    }

    private fun resetList() {
        // Clears the cards and restarts load-more paging; the paging reset is skipped while
        // loadMoreListener is still null.
        salePageAdapter.clear()
        loadMoreListener?.reset()
    }
    private fun onFilterResultList(
        salePages: List<ProductCardEntity>,
        paging: PagingOutput,
        swipeRefreshLayout: SwipeRefreshLayout,
        copyrightNotice: String,
    ) {
        // Loading ends here for both outcomes, and the shop brand footer becomes visible in either
        // case.
        searchViewModel.setLoading(false)
        shopBrandBottom.visibility = View.VISIBLE

        if (salePages.isNotEmpty()) {
            swipeRefreshLayout.visibility = View.VISIBLE
            recyclerView.setHasHeaderPicture(true)
            spacesDecoration?.setHasHeader(true)

            // The count comes from the paging total, not from the size of this page, so it covers
            // the whole result.
            val count = paging.totalCount
            showSearchCount(count)
            salePageAdapter.setTotalCount(count)
            updateProducts(salePages)

            hotSuggestLayout.visibility = View.GONE
            hideEmptyLayout()
            poweredByText.visibility = View.GONE
            countFixedView.visibility = View.VISIBLE

            if (copyrightNotice.isEmpty()) {
                smartTagProvider.visibility = View.GONE
            } else {
                smartTagProvider.visibility = View.VISIBLE
                smartTagProvider.text = copyrightNotice
            }
        } else {
            swipeRefreshLayout.visibility = View.GONE
            hotSuggestLayout.visibility = View.VISIBLE
            countFixedView.visibility = View.GONE

            showEmptyLayout()

            if (copyrightNotice.isEmpty()) {
                poweredByText.visibility = View.GONE
            } else {
                poweredByText.visibility = View.VISIBLE
                poweredByText.text = copyrightNotice
            }

            // Only an empty result requests recommendations, which then arrive through
            // recommendLoadingEvent and recommendProducts.
            searchViewModel.fetchRecommendProducts()
        }
        // The radio banner is re-synced with listMode in both branches.
        radioBanner.setCheckedMode(listMode)
    }

    // Event listeners
    private val tagClickListener = View.OnClickListener { v: View -> onTagClick(v) }
    private val orderListener = OrderListItemClickListener { order: IOrderByEnum ->
        onOrderByChanged(
            order
        )
    }

    override fun setSwipeRefresh() {
        // The refresh spinner is pushed 70 dp down before the base setup runs.
        getRefreshLayout()?.setProgressViewOffset(
            false,
            0,
            UiUtils.dpToPx(70f, TorlaNixApp.getAppResources().displayMetrics)
        )

        super.setSwipeRefresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are added after onCreateView, so every lazy view they touch can resolve from
        // rootView.
        observeLiveData()

        // The controller receives the tab bar and its height in pixels; the load-more listener is
        // wrapped in a pause-on-scroll listener before being attached.
        val controller = TabBarController(
            tabBarLayout,
            UiUtils.getDimensionPixelSize(BaseR.dimen.salepage_list_tabbar_height),
            0
        )
        loadMoreListener = NewLoadMoreScrollListener(this, controller)
        recyclerView.setOnScrollListener(NewPauseOnScrollListener(loadMoreListener))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Pan mode is set only when the context is an Activity, so the keyboard shifts the window
        // instead of resizing it.
        if (context is Activity) {
            context.also {
                it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }

        searchType = arguments?.getString("com.torlanix.extra.searchType") ?: ""

        // This first decoration has a 56 dp top offset; it must exist for applyListMode to do any
        // switching.
        spacesDecoration = SpacesItemDecoration().apply {
            setTopOffset(UiUtils.dpToPx(56f, TorlaNixApp.getAppResources().displayMetrics))
        }

        arguments?.run {
            // A search link gives its word as "keyword".
            (getParcelable<SearchResultFragmentArgument>("com.torlanix.search.result.ARG") ?: getString("keyword")?.let { SearchResultFragmentArgument(it, "", shippingType = "") })?.let {
                // The parcelable from newInstance takes priority over a "keyword" string; when
                // neither is present, setArgument is never called.
                searchViewModel.setArgument(it, ProductCardConfig(context))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView must be assigned first, since the radioBanner and recyclerView lookups below
        // read it.
        rootView = inflater.inflate(R.layout.search_list_main, container, false)
        radioBanner.setRadioBannerOnClickListener {
            onRadioBannerClick(it)
        }

        recyclerView.apply {
            // Two spans match the initial GRID mode; applyListMode later changes the span through
            // setViewSpan.
            layoutManager = GridLayoutManager(activity, 2)
            productCardDataSource.setScreenName(getString(BaseR.string.fa_search))
            productCardDataSource.setResultMode(SearchResultMode())
            productCardDataSource.setDisplayConfig(
                ProductCardConfig(requireContext()).displayConfig
            )
        }

        salePageAdapter.setOnItemClickListener(object : OnSalePageListItemClickListener {
            override fun onItemClick(item: ProductCardSalePageInfo, position: Int) {
                // Positions 0 to 3 send the first-four click event and everything from 4 on sends
                // the other one, so position 3 counts as first four and position 4 as other.
                if (position < 4) {
                    searchViewModel.sendGaEvent(
                        getString(BaseR.string.ga_category_search),
                        getString(BaseR.string.ga_action_click_4),
                        getString(BaseR.string.ga_label_sale_click_search_4)
                    )
                } else {
                    searchViewModel.sendGaEvent(
                        getString(BaseR.string.ga_category_search),
                        getString(BaseR.string.ga_action_click_other),
                        getString(BaseR.string.ga_label_ga_label_sale_click_search_other)
                    )
                }

                // Opens the product page for the tapped sale page, with the current keyword as
                // source metadata.
                ProductPageEntryUtils.createProductPageRoute(
                    destinations = NyRouteDestinations,
                    salePageId = item.salePageId,
                    isPreview = false,
                    salePageKind = "Normal",
                    sourceInfo = searchViewModel.keyword.value.toSearchResultPageMetaData()
                ).open(activity)
            }
        })
        recyclerView.adapter = salePageAdapter

        // The refresh layout must be set before setSwipeRefresh, which reads it.
        setSwipeLayout(rootView.findViewById(R.id.ptr_layout))
        setSwipeRefresh()

        recyclerView.setTabBar(tabBarLayout)
        recyclerView.setBackgroundColor(requireContext().getColor(BaseR.color.cms_color_white))

        // The category tree bar in the shared layout is not used on search results.
        rootView.findViewById<View>(R.id.salepage_category_tree_bar).visibility = View.GONE

        bindClickListeners()

        // The filter bar carries the elevation, while getActionBarElevation keeps the action bar
        // flat.
        Elevation.elevate(filterLayout, Elevation.LevelOne)
        return rootView
    }

    /**
     * Unlike onQueryOptionsChanged, this reload does not track the search, show the progress bar
     * or fetch search extras.
     */
    override fun onRefresh() {
        hideEmptyLayout()
        poweredByText.visibility = View.GONE
        hotSuggestLayout.visibility = View.GONE
        resetList()
        searchViewModel.refreshSalePages(isSearchByPartNumber = isSearchByPartNumber())
    }

    override fun onResume() {
        super.onResume()
        // Notifies the view model every time the page returns to the foreground.
        searchViewModel.onPageResumed()
    }

    override fun onStart() {
        super.onStart()
        // Re-applies the current list mode to the radio banner whenever the fragment becomes
        // visible.
        radioBanner.setCheckedMode(listMode)
    }

    override fun onLoadMore() {
        // Requests the next page as LOAD_MORE, passing the same part-number flag as the first
        // page.
        searchViewModel.fetchSalePages(
            fetchSalePageItemType = FetchSalePageItemType.LOAD_MORE,
            isSearchByPartNumber = isSearchByPartNumber()
        )
    }

    /**
     * Zero elevation so the elevated filter bar shows no doubled shadow under the action bar.
     */
    override fun getActionBarElevation(): Elevation = Elevation.LevelZero
}
