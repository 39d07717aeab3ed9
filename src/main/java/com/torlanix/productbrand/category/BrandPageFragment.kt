/*
 * Shows a brand's sale pages under a title that collapses as the list scrolls. On view creation,
 * the fragment asks the shop's server for the brand's sale pages through BrandApiService and
 * stores the answer in Compose state. The ComposeView recomposes its list whenever that state
 * changes. The list's scroll position is turned into a collapse fraction that CollapsingBrandTitle
 * reads, and the request is disposed together with the view.
 */
package com.torlanix.productbrand.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.router.args.toProductPage
import com.torlanix.category.salepagelist.SalePageItem
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.productbrand.category.ui.CollapsingBrandTitle
import com.torlanix.theme.setNyThemeContent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit service; the brand name is put into the URL path, so Retrofit encodes it as a path
 * segment.
 */
interface BrandApiService {
    @GET("api/shops/{shopId}/brands/{brandName}/salepages")
    fun getSalePages(@Path("shopId") shopId: Int, @Path("brandName") brandName: String): Flowable<List<SalePageItem>>
}

/**
 * A brand's page (route by this class's name, link /v2/brand/{brandName}; the product page's brand tags open it): the
 * brand's name as a title that collapses as the list scrolls, then the brand's sale pages from the shop's server,
 * each opening its product page.
 */
class BrandPageFragment : Fragment() {
    /**
     * Compose state, so an assignment from the subscription recomposes the list.
     */
    private var salePages by mutableStateOf<List<SalePageItem>>(emptyList())
    /**
     * Held so that onDestroyView can cancel a request that is still running.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument becomes an empty name, which is still sent to the server.
        val brandName = requireArguments().getString(ARG_BRAND_NAME).orEmpty()
        // A new request starts each time the view is created, not once per fragment.
        request = ApiClients.retrofit().create(BrandApiService::class.java).getSalePages(NyConfigV2.getShopId(), brandName)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ salePages = it }, { salePages = emptyList() })
        return ComposeView(inflater.context).apply {
            setNyThemeContent {
                val listState = rememberLazyListState()
                // collapsed once the list has scrolled by the header's shrink (96 dp to 56 dp)
                val shrinkPx = with(LocalDensity.current) { 40.dp.toPx() }
                val collapse = remember {
                    // 0 at the top, rising with the first item's offset: for example, 20 dp
                    // scrolled gives 0.5, and once the first item is gone the value is 1. Within
                    // the first item it can pass 1, which the title's measure clamps.
                    derivedStateOf { if (listState.firstVisibleItemIndex > 0) 1f else listState.firstVisibleItemScrollOffset / shrinkPx }
                }
                Column {
                    CollapsingBrandTitle(brandName, collapse, Modifier.fillMaxWidth().background(Color(0xFFFFF3E0)))
                    LazyColumn(state = listState) {
                        // Rows are keyed by position, and each one opens its product page by id
                        // through the router.
                        items(salePages) { page ->
                            Text(page.Title, Modifier.fillMaxWidth().clickable { NyRouteDestinations.toProductPage(page.Id).open(activity) }.padding(16.dp))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops delivery, so a late answer never writes state after the view is gone.
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        /**
         * Key shared by route, which writes it, and onCreateView, which reads it.
         */
        private const val ARG_BRAND_NAME = "brandName"

        /** The page of brand [brandName]. */
        fun route(brandName: String): RouteMeta =
            NyRouter.buildFragment(BrandPageFragment::class.java.name, 0).withInfo { withArgs { Bundle().apply { putString(ARG_BRAND_NAME, brandName) } } }
    }
}
