/*
 * Runs one store-stock request per button tap and shows the answer through Compose state. Two
 * mutableStateOf fields drive recomposition, so setting them in the Rx callbacks redraws the
 * button and the list. A null stocks means nothing has been asked yet, and nothing shows below the
 * button. The request is disposed with the view, so its callbacks stop after that.
 */
package com.torlanix.storestock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.storestock.view.QueryStoreStockListButton
import com.torlanix.theme.setNyThemeContent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import retrofit2.http.GET
import retrofit2.http.Path

/** A store's stock of one sale page. */
class StoreStock(val StoreName: String = "", val Qty: Int = 0)

interface StoreStockApiService {
    @GET("api/shops/{shopId}/salepages/{salePageId}/store-stock")
    fun getStoreStock(@Path("shopId") shopId: Int, @Path("salePageId") salePageId: Int): Flowable<List<StoreStock>>
}

/**
 * The store-stock query of sale page "salePageId" (the product page's store-stock row): the query button, off
 * while a query runs, then each store with its stock.
 */
class StoreStockQueryFragment : Fragment() {
    /**
     * Null means not yet queried. An empty list means queried with no stores, or a failed request,
     * and shows the "none" text.
     */
    private var stocks by mutableStateOf<List<StoreStock>?>(null)
    /**
     * Turns the button off during a request, so a second tap cannot start an overlapping one.
     */
    private var isQuerying by mutableStateOf(false)
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setNyThemeContent {
                Column {
                    QueryStoreStockListButton(enabled = !isQuerying, onClick = ::query)
                    stocks?.let { list ->
                        if (list.isEmpty()) Text(stringResource(R.string.store_stock_none), Modifier.padding(12.dp))
                        list.forEach { Text(stringResource(R.string.store_stock_row, it.StoreName, it.Qty), Modifier.padding(12.dp)) }
                    }
                }
            }
        }

    private fun query() {
        isQuerying = true
        // The salePageId argument must be set, or requireArguments throws. A bundle without that
        // key yields 0. The service is created again on each tap.
        request = ApiClients.retrofit().create(StoreStockApiService::class.java)
            .getStoreStock(NyConfigV2.getShopId(), requireArguments().getInt("salePageId"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stocks = it; isQuerying = false }, { stocks = emptyList(); isQuerying = false })
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }
}
