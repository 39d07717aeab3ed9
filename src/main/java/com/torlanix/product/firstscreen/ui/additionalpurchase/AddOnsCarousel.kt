/*
 * Shows a horizontal Compose row of add-on product cards for one sale page, followed by an
 * optional "see all" entry. Each card is a classic Android view: it is taken from the shared
 * AndroidViewPool when a slot is first created, and rebound to its product on each update. Tapping
 * any card opens the add-ons extra-purchase web list for the carousel's own salePageId. The "see
 * all" entry runs the caller's onSeeAllClick callback.
 */
package com.torlanix.product.firstscreen.ui.additionalpurchase

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.torlanix.R
import com.torlanix.base.compose.dpToSp
import com.torlanix.base.router.args.AddOnsExtraPurchaseListWebArgs
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.routeargs.argsgen.NyBaseRoutes
import com.torlanix.ui.compose.reusable.AndroidViewPool

@Composable
fun AddOnsCarousel(
    salePageId: Int,
    totalCount: Int,
    products: List<ProductCardEntity>,
    viewCollection: AndroidViewPool,
    viewModelStoreOwner: ViewModelStoreOwner?,
    onSeeAllClick: () -> Unit = {},
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // An explicit owner takes precedence over the composition's owner. If both are null, the cards
    // are still drawn but never bound to product data.
    val viewStoreOwner = viewModelStoreOwner ?: LocalViewModelStoreOwner.current
    LazyRow(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        reverseLayout = false,
    ) {
        addCarouselItems(
            products,
            totalCount,
            viewCollection,
            salePageId,
            viewStoreOwner,
            lifecycleOwner,
            onSeeAllClick,
        )
    }
}

private fun LazyListScope.addCarouselItems(
    products: List<ProductCardEntity>,
    totalCount: Int,
    viewCollection: AndroidViewPool,
    salePageId: Int,
    viewModelStoreOwner: ViewModelStoreOwner?,
    lifecycleOwner: LifecycleOwner,
    onSeeAllClick: () -> Unit,
) {
    // Items are keyed by each product's salePageId, so these ids must be unique within the list
    // because a lazy list rejects repeated keys. The keys also let Compose keep a card's state
    // attached to the same product when the list changes.
    itemsIndexed(
        products,
        key = { index: Int, product: ProductCardEntity ->
            product.salePageId
        },
    ) { idx, product ->
        var startPadding = 0.dp
        var endPadding = 0.dp
        // Only the outer edges get the 16dp inset that aligns the row with the screen margin. With
        // a single product, index 0 matches the first branch and stops there, so that card gets
        // start padding but no end padding.
        when (idx) {
            0 -> {
                startPadding = 16.dp
            }

            products.size - 1 -> {
                endPadding = 16.dp
            }

            else -> {}
        }
        // The factory runs only when a slot needs a new view. The update block runs whenever the
        // slot is shown with a product, so it has to fully rebind the view.
        AndroidView(
            factory = { ctx ->
                viewCollection.obtain(true) {
                    AddOnsProductCardView(ctx)
                        .apply {
                            setItemViewClickListener(
                                object : OnSalePageListItemClickListener {
                                    // The tapped card's info and position are ignored. Every card
                                    // goes to the same list, built from the carousel's salePageId
                                    // as a string (for example, 123 becomes "123").
                                    override fun onItemClick(info: ProductCardSalePageInfo, position: Int) {
                                        NyBaseRoutes.addOnsExtraPurchaseListWeb(
                                            NyRouteDestinations,
                                            AddOnsExtraPurchaseListWebArgs(salePageId.toString(), ""),
                                        ).navigate(ctx)
                                    }
                                },
                            )
                        }
                }
            },
            modifier = Modifier
                .padding(start = startPadding, end = endPadding)
                .width(120.dp),
            update = { view ->
                view.reset()
                viewModelStoreOwner?.let {
                    // reset() runs first so that a pooled view never keeps data from the product
                    // it showed before. If there is no owner, the view stays reset and is not
                    // bound.
                    view.bind(it, lifecycleOwner, product.observeKey())
                }
            },
        )
    }

    // Trailing "see all" entry when not every product is shown
    if (totalCount != products.size) {
        // For example, with totalCount 8 and 5 products, the entry is added. It appears whenever
        // the two counts differ, and is not added when they are equal.
        item {
            // The whole column is the click target, so tapping either the icon or the label fires
            // onSeeAllClick. The 31dp end padding adds space after the last entry in the row.
            Column(
                modifier = Modifier
                    .padding(end = 31.dp)
                    .clickable(onClick = onSeeAllClick),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.see_all),
                    contentDescription = "See all",
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .width(25.dp)
                        .height(25.dp),
                )
                Text(
                    text = stringResource(R.string.see_all_add_ons),
                    color = colorResource(com.torlanix.module.base.R.color.cms_color_black),
                    fontSize = dpToSp(12.dp),
                )
            }
        }
    }
}
