/*
 * Shows a weekly hot-sale ranking as a one-column list of product cards, with pull-to-refresh, an
 * empty state and screen tracking. onCreateView inflates the layout into a swipe-refresh
 * container, wires the RecyclerView and starts the first load. loadRanking first fetches member
 * collection ids through a coroutine bridged into Rx and stores them on the shared product card
 * data source. Only then does it query the ranking and convert it to HotSaleData. showRankingList
 * turns each item into a ProductCardEntity, records it in the data source, refreshes the
 * ProductCardViewModel and submits the list. Whether parentFragment is null decides the title,
 * spacing, empty-view position and analytics.
 */
package com.torlanix.module.hotsale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.retrofit.nySubscriber
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NySwipeRefreshLayout
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.data.bffmodel.hotsale.HotSaleData
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.graphql.api.HotSaleRankingListQuery
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.retrofit.TorlaNixApiClient
import com.torlanix.ui.HotSaleRankingListMode
import com.torlanix.views.TorlanixEmptyView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HotSaleRankingFragment : PullToRefreshFragmentV3(), FloatingToolboxOwner {

    /**
     * Assigned in onCreateView after loadRanking(false) is started; onResume and showRankingList
     * call refresh on it, so they must not run before that assignment.
     */
    lateinit var productCardViewModel: ProductCardViewModel

    /**
     * Returns null while rootView is unset or lacks the id, and hideFloatingToolbox then does
     * nothing.
     */
    private val floatingToolbox: FloatingToolbox? get() = findFloatingToolbox()

    /**
     * These lookups read rootView on each use, so they follow a view that is created again; they
     * must not be touched before onCreateView assigns it. A null rootView makes the casts below throw.
     */
    private val recyclerView: RecyclerView get() = findRecyclerView()

    /**
     * Created on first use and kept for the life of the fragment instance, so a recreated view
     * gets the same adapter and its current list.
     */
    private val listAdapter: HotSaleRankingListAdapter by lazy { createListAdapter() }

    val emptyView: TorlanixEmptyView get() = findEmptyView()

    private var rootView: View? = null

    /**
     * Passed unchanged to every ranking query.
     */
    private val rankingId = -1

    /**
     * The fragment and the ViewModel factory hold this one instance; the fragment writes
     * collection ids, GA category, list mode, card config and productCardMap entries into it.
     */
    private val productCardDataSource = DefaultProductCardDataSource()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With attachToRoot true, inflate returns the parent, so rootView is the layout from
        // createSwipeRefreshLayout and every find lookup searches inside it. If that layout is an
        // NySwipeRefreshLayout, the next line gives it the RecyclerView as its scrollable child.
        rootView = inflater.inflate(
            com.torlanix.R.layout.hotsale_ranking_period_layout,
            createSwipeRefreshLayout(inflater, container),
            true
        )

        (rootView as? NySwipeRefreshLayout)?.setScrollableChild(recyclerView)

        initSwipeRefreshLayout()
        // A span count of 1 lays the cards out in a single column.
        recyclerView.layoutManager = GridLayoutManager(activity, 1)
        recyclerView.adapter = listAdapter
        recyclerView.setOnScrollListener(NewPauseOnScrollListener())
        // Standalone, the screen sets its own title and spaces items by 11dp converted to pixels;
        // embedded, it uses the shop_home_top_margin dimension instead.
        if (parentFragment == null) {
            setActionBarTitle(R.string.ranking_mall_home_title)
            recyclerView.addItemDecoration(
                RankingGridDecorator(
                    UiUtils.dpToPx(
                        11f,
                        resources.displayMetrics
                    )
                )
            )
        } else {
            recyclerView.addItemDecoration(
                RankingGridDecorator(
                    UiUtils.getDimensionPixelSize(com.torlanix.module.base.R.dimen.shop_home_top_margin)
                )
            )
        }
        // Passing false means the first load never stops the refresh spinner. Its result reaches
        // showRankingList only after a dispatch to the main thread. That dispatch cannot run while
        // this method still holds that thread, so productCardViewModel is set by then.
        loadRanking(false)

        // Scoped to this fragment, so the factory is used only when no ProductCardViewModel exists
        // yet for it.
        productCardViewModel = ViewModelProvider(
            this,
            ProductCardViewModelFactory(
                requireContext(),
                productCardDataSource = productCardDataSource
            )
        )[ProductCardViewModel::class.java]
        productCardDataSource.setGaCategory(
            requireContext().getString(com.torlanix.module.base.R.string.ga_data_category_favorite_hot_sale)
        )
        productCardDataSource.setListMode(HotSaleRankingListMode())
        productCardDataSource.setCardConfig(ProductCardConfig(requireContext()).getCardConfig())
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed; each
        // status update refreshes the cards.
        RestrictedProduct.getStatusLiveData().observe(
            viewLifecycleOwner
        ) {
            productCardViewModel.refresh()
        }

        return rootView
    }

    private fun findFloatingToolbox(): FloatingToolbox? {
        return rootView?.findViewById(com.torlanix.R.id.hot_sale_floating_toolbox)
    }

    private fun findEmptyView(): TorlanixEmptyView {
        return rootView?.findViewById<View>(com.torlanix.R.id.hot_sale_empty_img) as TorlanixEmptyView
    }

    /**
     * Standalone uses the default position; embedded pins the view to the top with a margin of
     * 100.
     */
    private fun updateEmptyViewMargin() {
        if (parentFragment == null) {
            emptyView.setDefaultPosition()
        } else {
            emptyView.setMarginTopWithGravityTop(100)
        }
    }

    private fun findRecyclerView(): RecyclerView {
        return rootView?.findViewById<View>(com.torlanix.R.id.hot_sale_ranking_recyclerview) as RecyclerView
    }

    private fun createListAdapter(): HotSaleRankingListAdapter {
        return HotSaleRankingListAdapter(
            viewModelOwner = this,
            lifecycleOwner = this
        )
    }

    override fun hideFloatingToolbox() {
        floatingToolbox?.visibility = View.GONE
    }

    /**
     * Passing true makes the load stop the spinner on both an answer and a failure.
     */
    override fun onRefresh() {
        loadRanking(true)
    }

    /**
     * isPullRefresh only decides whether the refresh spinner is stopped, on an answer or a failure.
     * The initial load never calls stopRefreshing.
     */
    private fun loadRanking(isPullRefresh: Boolean) {
        // The ranking request starts only after the collection ids arrive, so the ids are on the
        // data source before any card is built. The subscription goes to addDisposable.
        createMemberCollectionIdFlowable()
            .flatMap {
                productCardDataSource.setMemberCollectionIds(it)
                TorlaNixApiClient.getHotSaleRankingList(
                    HotSaleRankingListQuery(
                        NyConfigV2.getShopId(),
                        rankingId,
                        "weekly"
                    )
                ).map { response ->
                    val hotSaleList = (response.data as? HotSaleRankingListQuery.Data)
                        ?.hotSaleRankingList?.filterNotNull()
                        ?.let { responseList ->
                            HotSaleData.getHotSaleDataList(
                                responseList
                            )
                        }
                    // Each of these cases ends as an empty list here, which showRankingList turns
                    // into the empty state: a data block of another type, a missing data block, or
                    // a null list. Null entries are dropped before conversion.
                    hotSaleList.orEmpty()
                }
            }
            .doOnError {
                // Runs before the error reaches the subscriber.
                if (isPullRefresh) {
                    stopRefreshing()
                }
            }
            .subscribeWith(
                nySubscriber(
                    onNext = {
                        if (isPullRefresh) {
                            stopRefreshing()
                        }
                        showRankingList(it)
                    }
                )
            )
            .let { addDisposable(it) }
    }

    /**
     * Bridges a suspend call into Rx. It fetches on IO, then emits once on the main thread and
     * completes, but only if the subscriber has not cancelled. A failure is passed to
     * ApiErrorHandler and then sent as onError on the main thread, again only if not cancelled.
     */
    private fun createMemberCollectionIdFlowable(): Flowable<List<String>> = Flowable.create<List<String>>({ emitter ->
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val memberCollectionIds = MemberCollectionRepo().getMemberCollectionIds()
                withContext(Dispatchers.Main) {
                    // The coroutine keeps running after the subscriber cancels, so this check is
                    // what keeps a late result from being emitted.
                    if (emitter.isCancelled.not()) {
                        emitter.onNext(memberCollectionIds)
                        emitter.onComplete()
                    }
                }
            } catch (t: Throwable) {
                ApiErrorHandler.handle(t)
                // tryOnError does not pass the error to RxJavaPlugins when the downstream has
                // already cancelled, where onError would.
                withContext(Dispatchers.Main) { emitter.tryOnError(t) }
            }
        }
    }, BackpressureStrategy.BUFFER)

    @VisibleForTesting
    fun showRankingList(saleRankingList: List<HotSaleData>?) {
        // A null or empty list shows the empty state and leaves the adapter's current list in
        // place. Otherwise each item becomes one entity, keyed in productCardMap by product id.
        // For example, three items give three list entries; if two share an id, the map keeps the
        // later one.
        if (saleRankingList.isNullOrEmpty().not()) {
            emptyView.hide()
            val productCardList: List<ProductCardEntity> = saleRankingList?.let {
                it.map { nyProduct ->
                    val productCardEntity = ProductCardEntity.from(nyProduct)
                    productCardDataSource.productCardMap[productCardEntity.getProductId()] = productCardEntity
                    productCardEntity
                }
            }.orEmpty()
            // Refresh runs only after every entity is in productCardMap, and before the adapter
            // gets the new list.
            productCardViewModel.refresh()
            listAdapter.submitList(productCardList)
        } else {
            showEmptyState()
        }
    }

    private fun showEmptyState() {
        updateEmptyViewMargin()
        emptyView.setEmptyImage(com.torlanix.R.drawable.no_ranking)
        emptyView.show()
    }
    /**
     * Cards refresh on every resume; the screen-view event goes out only when standalone.
     */
    override fun onResume() {
        super.onResume()
        productCardViewModel.refresh()
        if (parentFragment == null) {
            AnalyticsManager.getInstance()
                .sendScreenView(getString(com.torlanix.module.base.R.string.fa_hot_sale_ranking), null, null)
        }
    }

    override fun onStart() {
        super.onStart()
        // Standalone only, and sent on each start.
        if (parentFragment == null) {
            sendScreenView(getString(com.torlanix.module.base.R.string.ga_shop_hot_sale_ranking))
        }
    }
}
