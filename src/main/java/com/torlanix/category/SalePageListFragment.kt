/*
 * A fragment that shows one category's product list. It reads its navigation arguments, builds a
 * product-card view model and an injected presenter, and then serves as the presenter's view,
 * drawing the header, product cards, recommendation blocks, filter and sort controls,
 * sub-categories and promotion branding whenever the presenter calls back. User actions such as
 * sort, filter, pull to refresh, reaching the list end and share go to the presenter. The first
 * load starts in onResume and only while the presenter reports nothing loaded. The list mode and
 * header flag are shared by the radio banner, the item decoration, the adapter and the grid span
 * lookup.
 */
package com.torlanix.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.helper.PromoteHelper
import com.torlanix.base.menu.menuhelper.SalePageListMenuHelper
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.RoutingNavigator
import com.torlanix.base.router.args.SalePageListFragmentArgs
import com.torlanix.base.router.args.contentRedirectRoute
import com.torlanix.base.router.args.salePageListBundle
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.MsgUtils
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NestedCoordinatorLayout
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.ScrimView
import com.torlanix.base.views.custom.TouchDetectRelativeLayout
import com.torlanix.branding.BrandingHelper
import com.torlanix.branding.BrandingSalePage
import com.torlanix.category.decoration.SpacesItemDecoration
import com.torlanix.category.di.DaggerSalePageListComponent
import com.torlanix.category.di.SalePageListModule
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.navbar.CategoryNavBarView
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3.ViewType
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageBottomSheetDialogFragment
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SalePageListFilterParent
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.category.salepagelist.SalePageListContract
import com.torlanix.category.salepagelist.SalePageListPresenter
import com.torlanix.category.salepagelist.SalePageListRecommendARepo
import com.torlanix.category.salepagelist.SalePageListRecommendBRepo
import com.torlanix.category.sub.AbsSubCategoryCollapseView
import com.torlanix.category.sub.SubCategoryCollapseView
import com.torlanix.category.sub.SubCategoryCollapseViewTwoLine
import com.torlanix.category.sub.SubCategoryViewController
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.category.ui.SmartTagView
import com.torlanix.categorytree.CategoryTreeBottomSheetDialogFragment
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.data.model.recommendprodcut.RecommendProductTrackingInfo
import com.torlanix.event.SalePageHeadClickEvent
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.share.NyShare
import com.torlanix.thirdpartyrecommend.ThirdPartyRecommendTrackingTool
import com.torlanix.ui.SalePagePromoteBanner
import com.torlanix.utils.ContentDescriptionUtils
import com.torlanix.views.TorlanixEmptyView

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's View, the load-more target and the filter sheet's parent. Because the
 * decoration is rebuilt on every list-mode change, it is held in a var and is not fixed.
 */
class SalePageListFragment : PullToRefreshFragmentV3(),
    NewLoadMoreScrollListener.Loadable,
    SalePageListContract.View,
    FloatingToolboxOwner,
    SalePageListFilterParent {
    /**
     * While true, trackPageView sends nothing, and sendPendingGaTrack sends the page view once
     * after the first product load. onActivityCreated sets it only when the fragment has no
     * parent, and it is saved with the instance state and restored from it.
     */
    private var gaTrackPending = false

    /**
     * Category display value from the arguments. It is passed to the presenter module, and a
     * nonzero value turns the options menu on again for a fragment with no parent.
     */
    private var displayType = 0

    /**
     * Null until the arguments or the radio banner set it. While it is null, showCategoryInfo may
     * apply the presenter's list mode, and the span lookup treats it as GRID.
     */
    private var listMode: ListMode? = null

    /**
     * Initial sort from the arguments, held as nullable. setOrderByText returns early on null, so
     * the button text then stays unchanged.
     */
    private var orderBy: OrderByEnum? = null

    private var categoryId = 0

    /**
     * Null until showCategoryInfo runs. Until then trackPageView sends nothing.
     */
    private var categoryName: String? = null

    private var displayScale = 0f

    /**
     * Starts as an empty argument and is replaced only when the arguments carry one. It is handed
     * to the presenter just before the first load.
     */
    private var filterArgument = SalePageProductFilterArgument()

    /**
     * Kept so that a decoration rebuilt on a mode change gets the header spacing again, because a
     * new SpacesItemDecoration starts without it.
     */
    private var hasHeader = false

    private lateinit var rootView: View

    private lateinit var brandingHelper: BrandingHelper

    /**
     * Last value from onOrderByChanged. It is passed to each new sort sheet.
     */
    private var curatorable = false

    private lateinit var brandingSalePage: BrandingSalePage

    /**
     * Kept because setActionBarTitle builds a new action bar view each time and must apply the
     * branding visibility again.
     */
    private var brandingShown = false

    /**
     * Branding visibility is decided only on the first onPromotionsLoaded after the view is
     * created. onDestroyView clears this flag so the next view decides again.
     */
    private var promotionsLoaded = false

    private lateinit var decoration: SpacesItemDecoration

    private var productCardViewModel: ProductCardViewModel? = null

    /**
     * When true, the share menu, the smart tags and the nav bar stay hidden, and initLoad receives
     * false.
     */
    private var hideControls = false

    /**
     * The getter fetches the shared instance on every access and does not cache it.
     */
    private val analytics: AnalyticsManager
        get() = AnalyticsManager.getInstance()

    /**
     * Each lazy lookup searches rootView on first access and keeps that result. None of these
     * views may be touched before onCreateView assigns rootView.
     */
    private val tabBar: LinearLayout by lazy { rootView.findViewById(com.torlanix.R.id.salepage_list_tabbar) }

    private val recyclerView: RecyclerView by lazy { rootView.findViewById(com.torlanix.R.id.recyclerview) }

    private val progressBar: ProgressBar by lazy { rootView.findViewById(com.torlanix.R.id.progressbar) }

    private val radioBanner: RadioBannerV2 by lazy { rootView.findViewById(com.torlanix.R.id.salepage_list_radiogroup) }

    private val emptyView: TorlanixEmptyView by lazy { rootView.findViewById(com.torlanix.R.id.salepagelist_empty_img) }

    private val orderByButton: LinearLayout by lazy { rootView.findViewById(com.torlanix.R.id.salepage_list_orderby_button) }

    private val orderByButtonText: TextView by lazy { rootView.findViewById(com.torlanix.R.id.salepage_list_orderby_button_text) }

    private val filterButton: LinearLayout by lazy { rootView.findViewById(com.torlanix.R.id.salepage_list_filter_button) }

    private val filterButtonText: TextView by lazy { rootView.findViewById(com.torlanix.R.id.salepage_list_filter_button_text) }

    private val floatingToolbox: FloatingToolbox by lazy { rootView.findViewById(com.torlanix.R.id.floating_toolbox) }

    private val promoteBanner: SalePagePromoteBanner by lazy { rootView.findViewById(com.torlanix.R.id.shop_brand_view) }

    private val smartTagView: SmartTagView by lazy { rootView.findViewById(com.torlanix.R.id.salepage_smart_tag_view) }

    private val navBarView: CategoryNavBarView by lazy { rootView.findViewById(com.torlanix.R.id.salepage_nav_bar_view) }

    /**
     * Holds the latest sub-category list. The sub-category controller observes it, and the click
     * handler looks up names in it.
     */
    private val subCategoryWrappers = MutableLiveData<List<SubCategoryWrapper>>()

    private val adapter = SalePageCategoryAdapterV3(this, this)

    /**
     * Receives this fragment as its Loadable, so reaching the list end calls onLoadMore.
     * clearProducts resets it whenever the list is emptied.
     */
    private val loadMoreListener = NewLoadMoreScrollListener(this, null)

    /**
     * Injected by initPresenter during onCreate. Every later lifecycle method and callback uses
     * it.
     */
    @Inject
    lateinit var presenter: SalePageListPresenter

    /**
     * Sets only the mode and the top space. The caller sets the header flag separately.
     */
    private fun configureDecoration(decoration: SpacesItemDecoration, listMode: SalePageListMode) {
        decoration.setListMode(listMode)

        decoration.setTopSpace(R.dimen.xsmall_space)
    }

    /**
     * On each mode pick, the old decoration is removed and a new one is added instead of
     * reconfiguring the old one. LARGE maps to LARGE, GRID maps to GRID, and any other mode maps
     * to LIST. The new listMode then controls the spans in getSpanSize.
     */
    private fun setupRadioBanner() {
        radioBanner.setRadioBannerOnClickListener { mode ->
            recyclerView.removeItemDecoration(decoration)
            // Forces the RecyclerView to recompute item offsets once the old decoration is gone.
            recyclerView.invalidateItemDecorations()

            decoration = SpacesItemDecoration()
            configureDecoration(decoration, mode)

            decoration.setHasHeader(hasHeader)

            recyclerView.addItemDecoration(decoration)

            when (mode) {
                SalePageListMode.LARGE -> {
                    adapter.setViewType(ViewType.LARGE)
                    listMode = ListMode.LARGE
                }
                SalePageListMode.GRID -> {
                    adapter.setViewType(ViewType.GRID)
                    listMode = ListMode.GRID
                }
                else -> {
                    adapter.setViewType(ViewType.LIST)
                    listMode = ListMode.LIST
                }
            }
        }
    }

    /**
     * The data source is always created and passed to the Dagger module. The view model, the
     * source type and the card-version flag are set only when a context exists, and otherwise
     * productCardViewModel stays null and every later call on it is skipped.
     */
    private fun initPresenter() {
        val context = context
        val dataSource = SalePageListMultiProductCardDataSource()
        if (context != null) {
            val factory = ProductCardViewModelFactory(
                context,
                dataSource
            )
            // Scoped to this fragment, so the provider returns the same view model while the
            // fragment's store lives.
            productCardViewModel = ViewModelProvider(
                this,
                factory
            )[ProductCardViewModel::class.java]
            val sourceType = context.getString(R.string.fa_sale_page_category)
            dataSource.setSourceType(sourceType)
            val isNewVersionCard = ProductCardConfig(requireContext()).isEnableNewVersionSalePageCard()
            dataSource.setEnableNewVersionSalePageCard(isNewVersionCard)
        }

        DaggerSalePageListComponent.builder()
            .salePageListModule(
                SalePageListModule(
                    this,
                    displayType,
                    categoryId,
                    orderBy,
                    dataSource,
                    ProductCardConfig(requireContext()),
                    SalePageListRecommendARepo(requireContext(), categoryId.toString()),
                    SalePageListRecommendBRepo(requireContext(), categoryId.toString())
                )
            ).build().inject(this)
    }

    /**
     * readArguments must run before initPresenter, because the module receives displayType,
     * categoryId and orderBy. The decoration must exist before onCreateView, which calls
     * setupRadioBanner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        brandingSalePage = BrandingSalePage()
        brandingHelper = BrandingHelper()
        decoration = SpacesItemDecoration()

        initPresenter()
        setHasOptionsMenu(true)
    }

    private fun readArguments() {
        // requireArguments throws when the fragment has no arguments, so every instance must be
        // created with a bundle.
        val args = SalePageListFragmentArgs.fromBundle(requireArguments())
        categoryId = args.categoryId
        displayType = args.catDisplay
        listMode = args.listMode
        orderBy = OrderByEnum.getByOrderType(args.orderBy) as OrderByEnum?
        hideControls = args.hideControls

        // A null filter leaves the default empty argument in place.
        val filterArgument = args.filterArgument
        if (filterArgument != null) {
            this.filterArgument = filterArgument
        }
    }

    /**
     * Scrolls to the top first, then resets paging, so the reload starts again from the first
     * page.
     */
    override fun onRefresh() {
        scrollToTop()
        presenter.resetPage()
        presenter.reload()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // With hideControls set, no menu helper is built, so no share entry appears.
        if (!hideControls) {
            SalePageListMenuHelper(
                requireActivity(),
                menu
            ) {
                onShareClicked()
            }
        }
    }

    private fun onShareClicked() {
        presenter.share()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Assigned first, because every lazy view below reads rootView.
        rootView = inflater.inflate(com.torlanix.R.layout.salepage_list_main, container, false)

        emptyView.setMarginTopWithGravityTop(70)
        emptyView.refreshLayout()

        setupRadioBanner()

        // Two spans per row. Full-width rows take 2 and RECOMMEND_B cards take 1. Every other
        // row's span follows listMode: LARGE takes 2, GRID takes 1 so two cards share a row, and
        // LIST takes 2.
        val layoutManager = GridLayoutManager(activity, 2)
        recyclerView.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    ViewType.HEADER.id,
                    ViewType.RECOMMEND_A.id,
                    ViewType.RECOMMEND_B_HEADER.id,
                    ViewType.RECOMMEND_B_FOOTER.id,
                    ViewType.RECOMMEND_B_LOADING.id -> {
                        2
                    }
                    ViewType.RECOMMEND_B.id -> {
                        1
                    }
                    else -> {
                        // A null listMode counts as GRID. For example, with no mode from the
                        // arguments and none picked yet, an ordinary card takes 1 of the 2 spans.
                        when (listMode ?: ListMode.GRID) {
                            ListMode.LARGE -> {
                                2
                            }
                            ListMode.GRID -> {
                                1
                            }
                            else -> {
                                2
                            }
                        }
                    }
                }
            }
        }
        adapter.setOnItemClickListener { info: ProductCardSalePageInfo, layoutPosition: Int ->
            onProductCardClicked(
                info,
                layoutPosition
            )
        }
        adapter.setOnRecommendProductClickListener(this::onRecommendProductClicked)
        recyclerView.adapter = adapter
        // The load-more listener gets scroll events only through this pause-on-scroll wrapper.
        recyclerView.addOnScrollListener(NewPauseOnScrollListener(loadMoreListener))

        setSwipeLayout(rootView.findViewById<SwipeRefreshLayout>(com.torlanix.R.id.ptr_layout))
        setSwipeRefresh()

        brandingHelper.setBrandBottomView(rootView.findViewById<View>(com.torlanix.R.id.shop_brand_bottom))
        brandingHelper.setPromoteBanner(promoteBanner)
        brandingHelper.setTouchDetectContainer(rootView.findViewById<TouchDetectRelativeLayout>(com.torlanix.R.id.touch_detect_container))

        // Stays hidden until updateFilterButton reports that a filter button should be shown.
        filterButton.visibility = View.GONE
        filterButton.setOnClickListener { view ->
            val bottomSheetDialogFragment =
                SalePageBottomSheetDialogFragment()
            bottomSheetDialogFragment.show(childFragmentManager, "ProductFilter")
        }
        // The sheet's selected order comes from the presenter's current order and not from the
        // orderBy field, so it reflects the latest sort change.
        orderByButton.setOnClickListener { view ->
            val bottomSheetDialogFragment =
                OrderBottomSheetDialogFragment(0, curatorable)
            bottomSheetDialogFragment.setOnOrderItemClickListener(orderListener)
            bottomSheetDialogFragment.show(childFragmentManager, "TagOrder")
            bottomSheetDialogFragment.setSelectedOrder(presenter.getCurrentOrderBy())
        }
        // Shows the sort from the arguments. A null sort leaves the layout's default text.
        setOrderByText(orderBy)
        smartTagView.setTrackingInfo(
            requireContext().getString(R.string.fa_sale_page_category),
            categoryId.toString()
        )
        if (hideControls) {
            smartTagView.visibility = View.GONE
            navBarView.visibility = View.GONE
        } else {
            smartTagView.visibility = View.VISIBLE
        }

        // When the restricted product data changes, the product cards are refreshed. The observer
        // follows this view's lifecycle.
        RestrictedProduct.getStatusLiveData().observe(
            viewLifecycleOwner
        ) { productCardViewModel?.refresh() }
        return rootView
    }

    override fun getActionBarElevation(): Elevation {
        // A fragment with no parent gets zero action bar elevation. Inside a parent it leaves the
        // elevation unchanged.
        return if (parentFragment == null) {
            Elevation.LevelZero
        } else {
            Elevation.DontChange
        }
    }

    /**
     * The adapter and the load-more listener belong to the fragment and outlive the view, so they
     * are emptied here. promotionsLoaded is reset so the next view decides branding again.
     */
    override fun onDestroyView() {
        brandingHelper.release()
        promotionsLoaded = false

        clearProducts()

        super.onDestroyView()
    }

    private fun clearProducts() {
        adapter.clear()

        loadMoreListener.reset()
    }

    /**
     * Runs only for a fragment with no parent. It shows the fallback title until showCategoryInfo
     * supplies the name, delays tracking until the first load, and raises the tab bar.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (parentFragment == null) {
            if (displayType != 0) {
                setHasOptionsMenu(true)
            }
            setActionBarTitle(null)
            gaTrackPending = true
        }
        if (parentFragment == null) {
            Elevation.elevate(tabBar, Elevation.LevelOne)
        }
    }

    /**
     * Sends the click event before navigating, with categoryName possibly still null.
     */
    private fun onProductCardClicked(info: ProductCardSalePageInfo, position: Int) {
        analytics.sendProductCardClickEvent(
            requireContext().getString(R.string.fa_category_product_card),
            info.salePageId.toString(),
            info.title,
            requireContext().getString(R.string.fa_sale_page_category),
            categoryId.toString(),
            categoryName,
            null,
            null,
            null
        )
        openSalePage(info.salePageId)
    }

    /**
     * Every click is tracked. Only B-format clicks open the product page from here.
     */
    private fun onRecommendProductClicked(
        productCardViewInfo: ProductCardSalePageInfo,
        recommendProductTrackingInfo: RecommendProductTrackingInfo,
        isBFormat: Boolean
    ) {
        ThirdPartyRecommendTrackingTool().trackClick(
            productCardViewInfo,
            recommendProductTrackingInfo
        )
        if (isBFormat) {
            openSalePage(productCardViewInfo.salePageId)
        }
    }

    private fun openSalePage(salePageId: Int) {
        NyRouteDestinations.toProductPage(salePageId).open(activity)
    }

    /**
     * trackPageView runs on every resume. The load starts only while the presenter is unloaded,
     * and the filter argument is set before initLoad so the first request uses it.
     */
    override fun onResume() {
        super.onResume()
        trackPageView()
        if (!presenter.isLoaded) {
            presenter.setFilterArgument(filterArgument)
            presenter.initLoad(!hideControls)
        }
    }

    /**
     * Example for a fragment with no parent: showCategoryInfo calls this while tracking is still
     * pending, so nothing is sent. The first onProductsLoaded sends the view through
     * sendPendingGaTrack and clears the flag, and later resumes send it here. A fragment with a
     * parent is never pending, so it sends as soon as the name is known.
     */
    private fun trackPageView() {
        val categoryName = categoryName

        if (gaTrackPending || categoryName == null) {
            return
        }

        analytics.sendCategoryPageView(getString(R.string.fa_sale_page_category), categoryName, categoryId.toString())
    }

    /**
     * curatorable is stored even when orderBy is null, and only the button text is skipped in that
     * case.
     */
    override fun onOrderByChanged(orderBy: OrderByEnum?, isCuratorable: Boolean) {
        curatorable = isCuratorable
        orderBy?.let(::setOrderByText)
    }

    /**
     * 送出延後的頁面瀏覽追蹤
     */
    private fun sendPendingGaTrack() {
        // Clearing the flag first means the view is sent only once, even though onProductsLoaded
        // calls this on every load.
        if (gaTrackPending) {
            gaTrackPending = false

            analytics.sendCategoryPageView(
                getString(R.string.fa_sale_page_category),
                categoryName,
                categoryId.toString()
            )
        }
    }

    /**
     * 顯示商品列表，沒有任何資料時顯示空畫面
     */
    override fun onProductsLoaded(headerData: LayoutTemplateData?, products: List<ProductCardEntity>, recommendsProductA: SalePageListRecommendProductAWrapper?) {
        // Clears first, so every full load replaces the list instead of adding to it.
        clearProducts()
        adapter.setRecommendProductA(recommendsProductA)
        setHeader(headerData)
        if (products.isNotEmpty()) {
            appendProductCards(products)
        } else if (adapter.itemCount == 0) {
            // 沒有 header 同時也沒商品, 直接顯示空資料
            recyclerView.visibility = View.GONE
            showEmptyState()
        }
        sendPendingGaTrack()
    }

    /**
     * The view model is refreshed before processing. Cards are processed only when the config
     * allows it and a view model exists, and a null processing result falls back to the raw data.
     */
    override fun appendProductCards(data: List<ProductCardEntity>) {
        productCardViewModel?.refresh()
        val list = if (NyConfigV2.isProductCardProcessEnabled() && productCardViewModel != null) {
            productCardViewModel?.processProductCards(data, presenter.getProductCardOption()) ?: data
        } else {
            data
        }
        adapter.addProductCards(list)
    }

    override fun onFilterApplied(
        payment: String,
        shipping: String,
        fromPrice: Double?,
        toPrice: Double?,
        parameters: String
    ) {
        // The currency code comes from the locale config at send time.
        analytics.sendFilterEvent(
            payment,
            shipping,
            fromPrice,
            toPrice,
            parameters,
            LocaleConfig(requireContext()).getCurrencyCode(),
            null
        )
    }

    override fun showSmartTags(tags: List<Android_smartTagDataQuery.Tag>) {
        smartTagView.setTags(tags, true)
    }

    /**
     * Example: 5 gives the filter label followed by the bracketed count 5 in the primary color.
     * 150 gives the bracketed "99+" in the primary color. 0 or less gives the plain label in the
     * cms_color_black_20 color.
     */
    override fun updateFilterButton(isShowFilterButton: Boolean, enableFilterCount: Int) {
        filterButton.visibility = if (isShowFilterButton) View.VISIBLE else View.GONE
        if (enableFilterCount in 1..99) {
            filterButtonText.text = requireContext().getString(com.torlanix.R.string.search_filter) +
                requireContext().getString(R.string.brackets, enableFilterCount.toString())
            filterButtonText.setTextColor(CmsColor.getInstance().getPrimaryColor())
        } else if (enableFilterCount > 99) {
            filterButtonText.text =
                requireContext().getString(com.torlanix.R.string.search_filter) + requireContext().getString(
                    R.string.brackets,
                    "99+"
                )
            filterButtonText.setTextColor(CmsColor.getInstance().getPrimaryColor())
        } else {
            filterButtonText.text = requireContext().getString(com.torlanix.R.string.search_filter)
            filterButtonText.setTextColor(requireContext().getColor(R.color.cms_color_black_20))
        }
    }

    override fun showRecommendProductsB(recommendProductBWrapper: SalePageListRecommendProductBWrapper) {
        // The view model is refreshed only for the first page of B recommendations and not on
        // load-more.
        if (!recommendProductBWrapper.isLoadMore) {
            productCardViewModel?.refresh()
        }
        adapter.updateRecommendProductB(recommendProductBWrapper)
        val productCards = recommendProductBWrapper.recommendData.products
        // An impression is sent only when the recommendation has products.
        if (productCards.isNotEmpty()) {
            analytics.sendRecommendImpression(recommendProductBWrapper.recommendData)
        }
    }

    override fun showRecommendProductsA(recommendProductAWrapper: SalePageListRecommendProductAWrapper) {
        // Unlike the B block, the A block always refreshes the view model.
        productCardViewModel?.refresh()
        adapter.updateRecommendProductA(recommendProductAWrapper)
        val productCards = recommendProductAWrapper.recommendData.products
        if (productCards.isNotEmpty()) {
            analytics.sendRecommendImpression(recommendProductAWrapper.recommendData)
        }
    }

    override fun getFilterInfo(): SalePageListFilterInfo {
        return presenter.getFilterInfo()
    }

    override fun setGridOption(productCardGridViewOption: ProductCardGridViewOption) {
        adapter.setGridViewOption(productCardGridViewOption)
    }

    /**
     * Public and null-tolerant. A null order returns before the text is touched.
     */
    fun setOrderByText(orderByEnum: OrderByEnum?) {
        if (orderByEnum == null) {
            return
        }
        orderByButtonText.setText(orderByEnum.getResourceId())
    }

    /**
     * Created during construction, before any view exists. The sheet item is cast to OrderByEnum.
     */
    private val orderListener = OrderListItemClickListener { orderByEnum ->
        applyOrderBy(orderByEnum as OrderByEnum)
    }

    /**
     * Tracks the choice, jumps to the top when the list can scroll, and only then asks the
     * presenter to sort, so the new order shows from the first row.
     */
    private fun applyOrderBy(orderBy: OrderByEnum) {
        analytics.sendOrderByEvent(
            orderBy.getOrderType(),
            getString(R.string.fa_sale_page_category)
        )

        // 先跳到第一頁
        if (canScrollToTop()) {
            scrollToTop()
        }

        // 開始進行排序
        presenter.changeOrderBy(orderBy)
    }

    override fun shareSalePage(share: NyShare) {
        share.show(activity)
    }

    override fun onFilterOptionSelected(filter: SelectedSalePageListFilterOption) {
        presenter.selectFilterOption(filter)
    }

    override fun onLoadMore() {
        presenter.loadMore()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
        stopRefreshing()
    }

    /**
     * 沒有顯示任何商品時顯示此頁面
     */
    private fun showEmptyState() {
        emptyView.setEmptyImage(com.torlanix.R.drawable.no_item)
        emptyView.showEmpty()
    }

    /**
     * Returns true on the first promotion that is ongoing or upcoming, and false for an empty
     * list. PromoteHelper receives the end time before the start time.
     */
    fun hasActivePromotion(promotions: List<ShopCategoryPromotion>): Boolean {
        for (promotion in promotions) {
            val beginAt = promotion.beginAt
            val endAt = promotion.endAt
            if (PromoteHelper.isOngoing(endAt, beginAt) ||
                PromoteHelper.isUpcoming(endAt, beginAt)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * 顯示目錄的名稱
     */
    override fun showCategoryInfo(name: String, categoryDisplay: String, listMode: String) {
        // The name is stored before trackPageView so that a fragment not waiting on tracking sends
        // the view now.
        categoryName = name
        trackPageView()
        // The display value "Hide" hides the list and shows the empty state. Any other value shows
        // the list and hides the empty state.
        if (categoryDisplay == "Hide") {
            recyclerView.visibility = View.GONE
            showEmptyState()
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.hideEmpty()
        }
        navBarView.setCategoryName(name)
        if (parentFragment == null) {
            setActionBarTitle(name)
        }

        // The mode passed in applies only when no local mode exists and the string is not empty.
        // Otherwise the mode from the arguments or the user's last pick wins.
        if (this.listMode == null && listMode.isNotEmpty()) {
            radioBanner.setCheckedMode(ListMode.getListMode(listMode))
        }
    }

    /**
     * 設定 Action Bar 的標題
     */
    override fun setActionBarTitle(title: String?) {
        // A new action bar view is built on every call, so the branding visibility is applied
        // again from brandingShown. A null title falls back to the salepage_category string.
        val actionBarView = brandingHelper.createActionBarView(
            requireContext(),
            com.torlanix.R.layout.actionbar_text_toggle,
            com.torlanix.R.id.actionbar_toggle_btn
        )

        if (brandingShown) {
            brandingHelper.setBrandingVisibility(View.VISIBLE)
            brandingHelper.setBottomVisibility(View.VISIBLE)
        } else {
            brandingHelper.setBrandingVisibility(View.GONE)
            brandingHelper.setBottomVisibility(View.GONE)
        }

        val textView: TextView = actionBarView.findViewById(com.torlanix.R.id.actionbar_shop_text)

        textView.setTextColor(CmsColor.getInstance().getActionBarTextColor())
        textView.text = title ?: requireContext().getString(com.torlanix.R.string.salepage_category)
        ContentDescriptionUtils.markAsHeading(textView)
        setActionBarView(actionBarView)
    }

    override fun showError(errorCode: String) {
        MsgUtils.showErrorMessage(
            context,
            errorCode
        )
    }

    /**
     * A null header leaves the header flag and the decoration as they were.
     */
    fun setHeader(headerData: LayoutTemplateData?) {
        if (headerData != null) {
            decoration.setHasHeader(true)
            hasHeader = true
            adapter.setHeaderData(headerData, categoryId)
        }
    }

    /**
     * Delivered on the main thread while registered between onStart and onStop. If either the
     * classifier or the navigator is null, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SalePageHeadClickEvent) {
        NaviClassifierProvider.getClassifier()
            ?.getNavigator(event.layoutTemplateData, NyConfigV2.getShopId())?.navigate(activity)
    }

    override fun onStop() {
        super.onStop()
        // Stops the presenter and unregisters from the event bus, pairing with onStart so that
        // events arrive only while the fragment is started.
        presenter.stop()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
        // 還原列表顯示模式
        this.listMode?.let { listMode ->
            radioBanner.setCheckedMode(listMode)
        }
        EventBus.getDefault().register(this)
    }

    /**
     * The active and special promotion flags are updated on every call, and so is the banner.
     * Visibility is decided only on the first call after view creation, and only while branding is
     * enabled. An empty list hides the branding and a non-empty list shows it.
     */
    override fun onPromotionsLoaded(promotions: List<ShopCategoryPromotion>) {
        brandingHelper.setHasActivePromotion(hasActivePromotion(promotions))

        brandingHelper.setHasSpecialPromotion(hasSpecialPromotion(promotions))

        if (!this.promotionsLoaded) {
            this.promotionsLoaded = true

            if (promotions.isNotEmpty()) {
                if (brandingHelper.isBrandingEnabled()) {
                    brandingHelper.setBrandingSalePage(brandingSalePage)

                    brandingHelper.setBrandingVisibility(View.VISIBLE)
                    brandingHelper.setBottomVisibility(View.VISIBLE)
                    brandingShown = true
                }
            } else {
                if (brandingHelper.isBrandingEnabled()) {
                    brandingHelper.setBrandingVisibility(View.GONE)
                    brandingHelper.setBottomVisibility(View.GONE)
                    brandingShown = false
                }
            }
        }
        promoteBanner.setPromotions(promotions, categoryId)
    }

    /**
     * An empty list leaves the nav bar as it is, which stays hidden when hideControls set it to
     * GONE.
     */
    override fun showCategoryNav(entity: List<CategoryDisplay>, categoryId: Int) {
        if (entity.isNotEmpty()) {
            navBarView.setCategories(entity, categoryId)
            navBarView.visibility = View.VISIBLE
            navBarView.setOnShowCategoryTreeListener(this::showCategoryPicker)
        }
    }

    override fun hideFloatingToolbox() {
        floatingToolbox.visibility = View.GONE
    }

    /**
     * The tree sheet gets the selected id and the presenter's category tree under fixed keys. It
     * is shown on the activity's fragment manager, not on this fragment's child manager.
     */
    private fun showCategoryPicker(selectedCategoryId: Int) {
        val bottomSheetDialogFragment = CategoryTreeBottomSheetDialogFragment()
        bottomSheetDialogFragment.setOnCategorySelectedListener { item ->
            onCategoryPicked(item)
        }
        val bundle = Bundle()

        bundle.putInt("key.category.tree.selected.id", selectedCategoryId)
        bundle.putParcelable("key.category.tree", presenter.getCategoryTree())
        bottomSheetDialogFragment.setArguments(bundle)
        bottomSheetDialogFragment.show(
            requireActivity().supportFragmentManager,
            "SalePageListCategory"
        )
    }

    private fun onCategoryPicked(item: CategoryTreeItem) {
        // Opens the picked category through the content redirect route with Shop type and the
        // current shop id, so it arrives as a new list rather than reusing this fragment.
        val salePageListFragmentArgs = SalePageListFragmentArgs(false, item.categoryId, CategoryType.Shop, null, null, NyConfigV2.getShopId(), false)
        RoutingNavigator(NyRouteDestinations.toContentRedirect(contentRedirectRoute(), salePageListFragmentArgs.toBundle())).navigate(context)
    }

    /**
     * Saves the pending-tracking flag. onViewStateRestored reads it back, so a recreated fragment
     * still sends its delayed page view once.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("com.torlanix.salepagelistfragment.ga", gaTrackPending)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            gaTrackPending = it.getBoolean("com.torlanix.salepagelistfragment.ga")
        }
    }

    private fun setViewVisible(view: View, isVisible: Boolean) {
        if (isVisible) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * 顯示子類別的內容
     */
    override fun showSubCategories(subCategories: List<SubCategoryWrapper>, displayRow: Int) {
        // Setting the LiveData first means the controller bound below gets this list straight
        // away.
        subCategoryWrappers.value = subCategories
        val scrimView = rootView.findViewById<ScrimView>(com.torlanix.R.id.scrim_view)
        val subCategoryContainer =
            rootView.findViewById<LinearLayout>(com.torlanix.R.id.container_sub_category)
        val placeholderSubCategory = rootView.findViewById<View>(com.torlanix.R.id.placeholder_sub_category)
        // A displayRow of 2 picks the two-line collapse view, and any other value picks the
        // single-line one. A new controller is built on every call.
        val collapseView: AbsSubCategoryCollapseView = if (displayRow == 2) {
            SubCategoryCollapseViewTwoLine(subCategoryContainer.context)
        } else {
            SubCategoryCollapseView(subCategoryContainer.context)
        }
        val controller =
            SubCategoryViewController(subCategoryContainer, scrimView, collapseView, displayScale, false)
        rootView.findViewById<NestedCoordinatorLayout>(com.torlanix.R.id.shop_brand_bottom).setPassTouchEvent(true)
        controller.bind(subCategoryWrappers, this)
        controller.setOnVisibilityChangedListener { isVisible ->
            setViewVisible(
                placeholderSubCategory,
                isVisible
            )
        }
        controller.setOnCategoryClickListener { categoryId ->
            val wrapper = subCategoryWrappers.value!!.first { it.categoryId == categoryId }
            val cateName = wrapper.categoryName
            if (cateName != null) {
                trackCategoryClick(categoryId, cateName)
            }
            val arguments = salePageListBundle(categoryId)
            NyRouteDestinations.toContentRedirect(contentRedirectRoute(), arguments).open(context)
        }
    }

    private fun trackCategoryClick(categoryId: Int, categoryName: String) {
        analytics.sendCategoryClickEvent(
            requireContext().getString(R.string.fa_category_module),
            categoryId.toString(),
            categoryName,
            requireContext().getString(R.string.fa_sale_page_category),
            null,
            null
        )
    }

    /**
     * The presenter itself serves as the tags callback wrapper.
     */
    override fun getProductTagsCallback(): LoadMoreProductTagsCallbackWrapper {
        return presenter
    }

    // 檢查是否有特殊分類的活動促銷
    private fun hasSpecialPromotion(promotions: List<ShopCategoryPromotion>): Boolean {
        // True when any promotion is in its special period, and false for an empty list.
        return promotions
            .any { PromoteHelper.isSpecialPeriod(it.endAt, it.beginAt) }
    }

    companion object {
        private val TAG = SalePageListFragment::class.java.simpleName

        /**
         * 從首頁進入分類頁面的建構子，需要傳入首頁分類的 id
         */
        @JvmStatic
        fun newInstanceFromMainTab(
            categoryId: Int,
            catType: CategoryType
        ): SalePageListFragment {
            // Builds the same argument type as onCategoryPicked, but with the caller's category
            // type and true as the last flag.
            val fragment = SalePageListFragment()
            val args = SalePageListFragmentArgs(false, categoryId, catType, null, null, NyConfigV2.getShopId(), true)
            fragment.arguments =
                args.toBundle()
            return fragment
        }
    }
}
