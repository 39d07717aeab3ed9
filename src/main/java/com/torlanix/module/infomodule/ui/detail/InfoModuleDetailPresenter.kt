/*
 * Loads one item on the main thread's coroutine scope and reports the result to exactly one of the
 * view's three callbacks. attachView must come before loadDetail, or the result is dropped.
 * release cancels the scope and clears the view. Because the scope cannot be reused after that,
 * the presenter serves one screen's life.
 */
package com.torlanix.module.infomodule.ui.detail

import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.graphql.api.InfoModuleDetailQuery
import com.torlanix.memberzone.v2.loyaltypoint.ApiErrorException
import com.torlanix.module.infomodule.dagger.qualifier.ShopId
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject

/** Loads one info-module item for the detail screen: the item, or its error (an item that is gone is outdated). */
class InfoModuleDetailPresenter @Inject constructor(@ShopId private val shopId: Int) {
    /** The detail screen as the presenter drives it. */
    interface View {
        fun showDetail(detail: InfoModuleDetailQuery.InfoModuleDetail)

        fun showOutdated()

        fun showError(message: String?)
    }

    /**
     * A MainScope dispatches on the main thread, so every view callback runs on the UI thread.
     * Once release cancels it, later launches do not run.
     */
    private val scope = MainScope()
    private var view: View? = null

    fun attachView(view: View) {
        this.view = view
    }

    fun release() {
        scope.cancel()
        view = null
    }

    fun loadDetail(id: Int, targetType: String) {
        scope.launch {
            try {
                val response = GraphQLApiClient.executeQuery(InfoModuleDetailQuery(shopId, id, targetType))
                if (response.hasErrors()) {
                    // A GraphQL error is turned into an ApiErrorException that carries a display
                    // code; the catch below passes its message to showError.
                    throw ApiErrorException(ErrorDisplayCodeUtil.getDisplayCode(ErrorDisplayCodeUtil.Host.BFF, "052", "03"))
                }
                // A response with no data, or with data but no item, counts as outdated.
                response.data?.infoModuleDetail?.let { view?.showDetail(it) } ?: view?.showOutdated()
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from release is not reported as an error.
                throw e
            } catch (e: Exception) {
                view?.showError(e.message)
            }
        }
    }
}
