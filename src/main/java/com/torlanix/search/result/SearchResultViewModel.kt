/*
 * Drives the search result screen. setArgument seeds the keyword and query, refreshSalePages
 * resets paging, and fetchSalePages pulls pages from SearchRepo, publishing the cards, the paging
 * info and the empty state through LiveData. The paging fields are shared by refresh, load-more
 * and the common error handler. Every subscription goes into one CompositeDisposable, so a refresh
 * or onCleared drops requests still in flight. setFilterTag and setOrderBy only change LiveData
 * and start no request themselves.
 */
package com.torlanix.search.result

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.utils.Quadruple
import com.torlanix.category.SearchOrderByEnum
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.graphql.PagingOutput
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.search.SearchRepo
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The search result: the query ([queryOptions]: word and tag filter, in the [selectedOrderBy] order), its pages from the server
 * ([searchResult]: the cards, the notice, the total and whether it is a further page), the hot keywords, the
 * empty state (1: nothing found) and the recommendations shown then.
 */
class SearchResultViewModel(application: Application, private val repo: SearchRepo) : AndroidViewModel(application) {
    private val disposables = CompositeDisposable()
    private val pageSize = application.resources.getInteger(R.integer.salepage_list_page_size)
    /**
     * Advances by the item count of each returned page and is sent as startIndex. Example: a total
     * of 45 returned as 20, 20 and 5 gives starts of 0, 20 and 40, then 45 stops load-more.
     */
    private var nextIndex = 0
    private var totalCount = 0
    private var isLoading = false
    private var threshold = 0.0
    private var trackingInfo: Pair<String, String>? = null
    /**
     * Only a REFRESH result replaces these, so loading further pages keeps the first page's tags
     * for the filter sheet.
     */
    private var lastTags: List<String> = emptyList()

    val productList = MutableLiveData<List<ProductCardEntity>>()
    val queryOptions = MutableLiveData<QueryOptions>()
    val filterCount = MutableLiveData(0)
    val searchResult = MutableLiveData<Quadruple<List<ProductCardEntity>, String, PagingOutput, Boolean>>()
    val hotSuggestions = MutableLiveData<List<String>>()
    val emptyState = MutableLiveData<Int?>()
    private val keywordData = MutableLiveData<String>()
    val keyword: LiveData<String> get() = keywordData
    val recommendLoadingEvent = MutableLiveData<Event.StartRecommendProductLoading>()
    val recommendProducts = MutableLiveData<RecommendProductWrapper>()
    val selectedOrderBy = MutableLiveData<SearchOrderByEnum>()

    sealed class Event {
        object StartRecommendProductLoading : Event()
    }

    fun setArgument(argument: SearchResultFragmentArgument, @Suppress("UNUSED_PARAMETER") config: ProductCardConfig) {
        keywordData.value = argument.searchWord
        queryOptions.value = QueryOptions(argument.searchWord, null)
    }

    /** Whether the app's language changed since the last search (its results are in the old one). */
    fun isLocaleChanged(): Boolean = repo.appSettingPrefs.searchLocale.let { it != null && it != LocaleConfig(getApplication()).localeCode }

    fun updateLocale(code: String) {
        repo.appSettingPrefs.searchLocale = code
    }

    /** The share of the keyword a title must match; the stand-in server matches the whole word. */
    fun setThreshold(value: Double) {
        threshold = value
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setSearchTrackingInfo(searchType: String, uuid: String) {
        trackingInfo = searchType to uuid
    }

    /** The product tags of the last result, for the filter sheet. */
    fun getFilterTags(): List<String> = lastTags

    /** Keeps only products with [tag] (null: all) and searches again. */
    fun setFilterTag(tag: String?) {
        // There is a single tag filter, so the count is only ever 0 or 1.
        filterCount.value = if (tag == null) 0 else 1
        // With no query set yet, queryOptions stays null and the tag is dropped.
        queryOptions.value = queryOptions.value?.copy(tag = tag)
    }

    fun refreshSalePages(isSearchByPartNumber: Boolean) {
        // Clearing first keeps an older page request from landing after the reset and mixing its
        // items with the new count.
        disposables.clear()
        nextIndex = 0
        totalCount = 0
        // The cleared request never reaches its callback, so the flag is reset here.
        isLoading = false
        // Stores the current locale as the one of the last search, which isLocaleChanged compares
        // against.
        updateLocale(LocaleConfig(getApplication()).localeCode)
        fetchSalePages(FetchSalePageItemType.REFRESH, isSearchByPartNumber)
    }

    fun fetchSalePages(fetchSalePageItemType: FetchSalePageItemType, @Suppress("UNUSED_PARAMETER") isSearchByPartNumber: Boolean) {
        val options = queryOptions.value ?: return
        val isMore = fetchSalePageItemType == FetchSalePageItemType.LOAD_MORE
        // A load-more is ignored while a request runs or once every item is loaded. A refresh
        // always goes ahead, even when both counters are 0.
        if (isMore && (isLoading || nextIndex >= totalCount)) return
        isLoading = true
        subscribe(repo.search(options.keyword, (selectedOrderBy.value ?: SearchOrderByEnum.DEFAULT).orderType, nextIndex, pageSize, options.tag)) { result ->
            isLoading = false
            if (!isMore) lastTags = result.Tags
            totalCount = result.TotalCount
            nextIndex += result.Items.size
            val cards = result.Items.map(ProductCardEntity::from)
            // productList holds only the latest page. searchResult carries isMore so observers can
            // tell a further page from a new first page.
            productList.value = cards
            searchResult.value = Quadruple(cards, "", PagingOutput(result.TotalCount), isMore)
            // The empty state is decided on the first page only: 1 when the total is 0, otherwise
            // 0.
            if (!isMore) emptyState.value = if (result.TotalCount == 0) 1 else 0
        }
    }

    fun fetchSearchExtras(@Suppress("UNUSED_PARAMETER") isSearchByPartNumber: Boolean) {
        subscribe(repo.getHotKeywords()) { hotSuggestions.value = it }
    }

    /** Counts the search that found nothing. */
    fun onEmptyResult() {
        // A null keyword shows up as the text null after the no_result: prefix.
        AnalyticsManager.getInstance().trackSearch(getApplication(), "no_result:" + keyword.value, trackingInfo?.second.orEmpty())
    }

    fun fetchRecommendProducts() {
        // The loading event is posted before the request, so the screen can show progress first.
        recommendLoadingEvent.value = Event.StartRecommendProductLoading
        subscribe(repo.getNoResultRecommendations()) { recommendProducts.value = it }
    }

    fun setOrderBy(orderBy: SearchOrderByEnum) {
        selectedOrderBy.value = orderBy
    }

    fun trackOrderChange(orderType: String, page: String) = AnalyticsManager.getInstance().sendOrderByEvent(orderType, page)

    fun sendGaEvent(category: String, action: String, label: String) =
        AnalyticsManager.getInstance().trackClickEvent(category, action, label, null, null, null)

    /** Counts the result page's view. */
    fun onPageResumed() {
        AnalyticsManager.getInstance().trackClickEvent("search", "view_search_results", keyword.value, null, null, null)
    }

    private fun <T : Any> subscribe(flowable: Flowable<T>, onResult: (T) -> Unit) {
        // Results move to the main thread because LiveData values are set there. Any stream's
        // error ends loading and, while no search result exists, sets the empty state to 1,
        // including a failed hot-keyword request.
        disposables.add(flowable.observeOn(AndroidSchedulers.mainThread()).subscribe(onResult) {
            isLoading = false
            if (searchResult.value == null) emptyState.value = 1
        })
    }

    override fun onCleared() {
        disposables.clear()
    }
}

/**
 * Returns a SearchResultViewModel for whatever class is requested.
 */
class SearchResultViewModelFactory(private val application: Application, private val repo: SearchRepo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchResultViewModel(application, repo) as T
}
