/*
 * Loads one type's list a page at a time on the main thread's coroutine scope. Two flags shared
 * across calls decide whether a request is sent: loading and hasMore. Each response is mapped to
 * InfoModuleWrapper rows before the view is told to replace, append or show empty. detachView
 * cancels any load and drops the view.
 */
package com.torlanix.module.infomodule.ui.list

import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.graphql.api.InfoModuleListQuery
import com.torlanix.memberzone.v2.loyaltypoint.ApiErrorException
import com.torlanix.module.infomodule.dagger.qualifier.ShopId
import com.torlanix.module.infomodule.ui.wrapper.InfoModuleWrapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Loads the list of one item type page by page ([PAGE_SIZE] items from an offset). A first page replaces the list
 * (or shows the empty state), a further page is appended; a page shorter than [PAGE_SIZE] is the last, and no
 * further page is asked for while one is loading.
 */
class InfoModuleListFragmentPresenter @Inject constructor(@ShopId private val shopId: Int) : InfoModuleListFragmentContract.Presenter {
    private val scope = MainScope()
    private var view: InfoModuleListFragmentContract.View? = null
    /**
     * True from the moment a request is sent until its coroutine ends. While it is true, every
     * call returns at once, including a first-page refresh.
     */
    private var loading = false
    /**
     * Starts true, and only a short page makes it false. It is checked only for load-more, so a
     * first-page load always runs and sets it again.
     */
    private var hasMore = true

    override fun attachView(view: InfoModuleListFragmentContract.View) {
        this.view = view
        view.initViews()
    }

    override fun detachView() {
        scope.cancel()
        view = null
    }

    fun loadInfoModules(offset: Int, targetType: String, isLoadMore: Boolean) {
        // For example, a load-more call right after a page of 7 items returns here, because that
        // page cleared hasMore.
        if (loading || (isLoadMore && !hasMore)) return
        loading = true
        scope.launch {
            try {
                val response = GraphQLApiClient.executeQuery(InfoModuleListQuery(shopId, targetType, offset, PAGE_SIZE))
                if (response.hasErrors()) {
                    throw ApiErrorException(ErrorDisplayCodeUtil.getDisplayCode(ErrorDisplayCodeUtil.Host.BFF, "052", "02"))
                }
                // A missing list counts as empty and null entries are dropped. Missing fields
                // become empty strings, and a missing id becomes 0.
                val page = response.data?.infoModuleList.orEmpty().filterNotNull().map {
                    InfoModuleWrapper(it.type.orEmpty(), it.id ?: 0, it.title.orEmpty(), it.subTitle.orEmpty(),
                        it.publishedDate.orEmpty(), it.coverImageUrl.orEmpty())
                }
                // For example, a page of 10 leaves hasMore true and a page of 7 makes it false.
                // With exactly 20 items, the third request returns 0 items, clears hasMore and
                // appends nothing.
                hasMore = page.size == PAGE_SIZE
                when {
                    // An empty further page adds nothing and does not show the empty state.
                    isLoadMore -> if (page.isNotEmpty()) view?.appendInfoModules(page)
                    page.isEmpty() -> view?.showEmptyState()
                    else -> view?.refreshInfoModules(page.toMutableList())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure hasMore is left unchanged, so a later load-more may try the same
                // offset again.
                view?.showErrorMessage(e.message)
            } finally {
                // Also runs on cancellation, so the guard never stays set.
                loading = false
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
