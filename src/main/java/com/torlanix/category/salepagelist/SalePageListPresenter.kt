/*
 * Loads a category's list page by page. initLoad zips three requests (the category, the first
 * page, and recommendation A, whose errors become an empty result) and shows them together. Each
 * page moves nextIndex on by the items received, and loadMore asks for the next page while fewer
 * than the server total have arrived, then asks for recommendation B once. Changing the order or
 * filter resets paging and loads the first page again. Every request goes through subscribe into
 * one disposable set with results on the main thread. stop drops the requests under way, and start
 * loads again when the category never arrived.
 */
package com.torlanix.category.salepagelist

import android.os.Parcelable
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.category.OrderByEnum
import com.torlanix.category.SalePageListMultiProductCardDataSource
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.share.NyShare
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException

/**
 * Loads a category's list page by page from the server in the chosen order and filter: the category (name,
 * header, promotions, sub-categories, the categories beside it), its first page with recommendation A, further
 * pages on [loadMore], and recommendation B once the last page is shown.
 */
class SalePageListPresenter(
    private val view: SalePageListContract.View,
    private val categoryId: Int,
    orderBy: OrderByEnum?,
    private val dataSource: SalePageListMultiProductCardDataSource,
    private val productCardConfig: ProductCardConfig,
    private val recommendARepo: SalePageListRecommendARepo,
    private val recommendBRepo: SalePageListRecommendBRepo,
    private val pageSize: Int,
) : LoadMoreProductTagsCallbackWrapper {
    /**
     * clear() empties this set but leaves it usable for later requests.
     */
    private val disposables = CompositeDisposable()
    /**
     * A null order falls back to Curator.
     */
    private var orderBy: OrderByEnum = orderBy ?: OrderByEnum.Curator
    private var filterArgument = SalePageProductFilterArgument()
    private var category: ShopCategory? = null
    private var tags: List<String> = emptyList()
    /**
     * Start index of the next page: the number of items received since the last reset.
     */
    private var nextIndex = 0
    /**
     * The server's total from the last page received. loadMore compares nextIndex with it.
     */
    private var totalCount = 0
    /**
     * Blocks overlapping loadMore calls. It is cleared on a result, an error, reload and stop.
     */
    private var isLoading = false
    /**
     * Lets recommendation B load once per reset.
     */
    private var isRecommendBLoaded = false
    private var showControls = true
    private var recommendA: SalePageListRecommendProductAWrapper? = null

    /** Whether the first page has been asked for (a resume does not load again). */
    var isLoaded = false
        private set

    fun setFilterArgument(argument: SalePageProductFilterArgument) {
        filterArgument = argument
    }

    fun initLoad(showControls: Boolean) {
        this.showControls = showControls
        isLoaded = true
        view.showProgress()
        view.setGridOption(getProductCardOption())
        view.onOrderByChanged(orderBy, true)
        val shopId = NyConfigV2.getShopId()
        // A's single item is wrapped in a list, and an error becomes an empty list, so a failed
        // recommendation does not fail the zip.
        val recommendA = recommendARepo.getRecommendProducts().map { listOf(it) }.onErrorReturnItem(emptyList())
        // zip waits for one item from each source. An error from the category or the page goes to
        // subscribe's error handler and nothing is shown.
        subscribe(
            Flowable.zip(SalePageListApi.service().getCategory(shopId, categoryId), fetchPage(), recommendA) { c, page, a -> Triple(c, page, a) }
        ) { (category, page, recommend) ->
            this.category = category
            view.showCategoryInfo(category.Name, category.Display, category.ListMode)
            view.onPromotionsLoaded(category.Promotions)
            view.showSubCategories(category.SubCategories.map { SubCategoryWrapper(it.Id, it.Name) }, 1)
            // The categories beside this one appear only when controls are shown.
            if (showControls) view.showCategoryNav(category.Siblings.map { CategoryDisplay(it.Id, it.Name) }, categoryId)
            // Kept, and passed again with each first page that reload shows.
            this.recommendA = recommend.firstOrNull()?.let(::SalePageListRecommendProductAWrapper)
            showFirstPage(page)
        }
    }

    /**
     * Reads the order, nextIndex and tag when the request is built, so resetPage must come before
     * reload.
     */
    private fun fetchPage(): Flowable<SalePageListResult> = SalePageListApi.service()
        .getSalePages(NyConfigV2.getShopId(), categoryId, orderBy.getOrderType(), nextIndex, pageSize, filterArgument.tag)

    private fun showFirstPage(page: SalePageListResult) {
        tags = page.Tags
        // Tags are still stored when controls are hidden; only showing them is skipped.
        view.showSmartTags(if (showControls) tags.map { Android_smartTagDataQuery.Tag(it) } else emptyList())
        // The filter count is 1 when a tag is chosen and 0 for all.
        view.updateFilterButton(showControls && tags.isNotEmpty(), if (filterArgument.tag != null) 1 else 0)
        // On a reload before the category arrived, the header is null.
        view.onProductsLoaded(category?.Header, take(page), recommendA)
        view.hideProgress()
    }

    /**
     * Example: with a page size of 20 and a total of 45, nextIndex goes 20, 40, 45. The next
     * loadMore then turns to recommendation B.
     */
    private fun take(page: SalePageListResult): List<ProductCardEntity> {
        totalCount = page.TotalCount
        nextIndex += page.Items.size
        // Each page's entities are also handed to the card data source.
        return page.Items.map(ProductCardEntity::from).also(dataSource::updateItems)
    }

    /** Starts the list over from its first page (with [reload]). */
    fun resetPage() {
        nextIndex = 0
        totalCount = 0
        isRecommendBLoaded = false
    }

    fun reload() {
        // Drops requests under way, including an unfinished initLoad. start can run initLoad again
        // later.
        disposables.clear()
        isLoading = false
        view.showProgress()
        subscribe(fetchPage()) { showFirstPage(it) }
    }

    fun loadMore() {
        // Does nothing before initLoad and while a page is being fetched.
        if (isLoading || !isLoaded) return
        if (nextIndex >= totalCount) {
            loadRecommendB()
            return
        }
        isLoading = true
        subscribe(fetchPage()) {
            isLoading = false
            view.appendProductCards(take(it))
        }
    }

    private fun loadRecommendB() {
        // The flag is set before the request, so a failed B is not asked for again until
        // resetPage.
        if (isRecommendBLoaded) return
        isRecommendBLoaded = true
        subscribe(recommendBRepo.getRecommendProducts()) { view.showRecommendProductsB(SalePageListRecommendProductBWrapper(false, it)) }
    }

    fun getCurrentOrderBy(): OrderByEnum = orderBy

    /** Lists the category again in [orderBy], which the server sorts by. */
    fun changeOrderBy(orderBy: OrderByEnum) {
        this.orderBy = orderBy
        view.onOrderByChanged(orderBy, true)
        resetPage()
        reload()
    }

    fun selectFilterOption(option: SelectedSalePageListFilterOption) {
        // The new argument is built from the tag alone.
        filterArgument = SalePageProductFilterArgument(option.tag)
        // Payment, shipping and price are left empty. The parameters carry the tag, or an empty
        // string for all.
        view.onFilterApplied("", "", null, null, option.tag.orEmpty())
        resetPage()
        reload()
    }

    fun getFilterInfo() = SalePageListFilterInfo(tags, filterArgument.tag)

    override fun getProductTags(): List<String> = tags

    /** The new card shows prices in the grid; the older one leaves them to the product page. */
    fun getProductCardOption() = ProductCardGridViewOption(productCardConfig.isEnableNewVersionSalePageCard())

    /** The shop's category tree, for the category sheet. */
    fun getCategoryTree(): Parcelable? {
        // Null until the category has loaded.
        val all = category?.Tree ?: return null
        // A node's children are the categories whose ParentId is its Id, each one level deeper.
        fun node(c: ShopCategory, level: Int): CategoryTreeItem =
            CategoryTreeItem(c.Id, c.Name, level, all.filter { it.ParentId == c.Id }.map { node(it, level + 1) })
        // The root has id 0 and level -1, and its children are the categories without a parent.
        // Example: A with no parent and B under A give root, then A at level 0, then B at level 1.
        return CategoryTreeItem(0, "", -1, all.filter { it.ParentId == null }.map { node(it, 0) })
    }

    /** Shares the category's link on the shop's site. */
    fun share() {
        val category = category ?: return
        // Any trailing slash is trimmed from the base address, so the link has a single slash
        // before v2.
        view.shareSalePage(NyShare.Builder().setTitle(category.Name).setLink(ApiClients.baseUrl().trimEnd('/') + "/v2/category/" + categoryId).build())
    }

    fun start() {
        // Runs initLoad again only when it ran before, the category never arrived and nothing is
        // under way. It reuses the last showControls.
        if (isLoaded && category == null && disposables.size() == 0) initLoad(showControls)
    }

    /** Drops the requests under way; [start] loads again what they left unloaded. */
    fun stop() {
        disposables.clear()
        isLoading = false
    }

    /**
     * On error, it clears isLoading, hides progress and shows the HTTP status, such as "404", or
     * else the exception's class name.
     */
    private fun <T : Any> subscribe(flowable: Flowable<T>, onResult: (T) -> Unit) {
        disposables.add(flowable.observeOn(AndroidSchedulers.mainThread()).subscribe(onResult) { error ->
            isLoading = false
            view.hideProgress()
            view.showError((error as? HttpException)?.code()?.toString() ?: error.javaClass.simpleName)
        })
    }
}
