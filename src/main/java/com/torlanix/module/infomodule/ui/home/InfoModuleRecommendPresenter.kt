/*
 * Loads the editor's picks on the main thread's coroutine scope. attachView stores the view and
 * has it set up its list, which per the contract starts the first load. Each load reports either
 * the items or the empty state. release cancels the scope and drops the view.
 */
package com.torlanix.module.infomodule.ui.home

import com.torlanix.base.retrofit.ApiErrorHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Loads the editor's picks into the list: the items, or the empty state when there are none or the load fails. */
class InfoModuleRecommendPresenter(private val repo: InfoModuleRecommendRepo) {
    private val scope = MainScope()
    private var view: InfoModuleRecommendContract.View? = null

    fun attachView(view: InfoModuleRecommendContract.View) {
        this.view = view
        // The view is stored first, so a load that setupRecyclerView starts can already report
        // back.
        view.setupRecyclerView()
    }

    fun loadInfoModules(isPullRefresh: Boolean) {
        scope.launch {
            try {
                val infoModules = repo.fetchRecommendList()
                if (infoModules.isEmpty()) view?.showEmptyView() else view?.showInfoModules(infoModules)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failures go to the shared error handler first; the list then shows its empty
                // state.
                ApiErrorHandler.handle(e)
                view?.showEmptyView()
            } finally {
                // Only a pull-to-refresh started a spinner, and it is stopped whether the load
                // succeeded, found nothing or failed.
                if (isPullRefresh) view?.stopRefreshing()
            }
        }
    }

    fun release() {
        scope.cancel()
        view = null
    }
}
