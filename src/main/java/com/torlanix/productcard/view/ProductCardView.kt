/*
 * Draws one product card from the list-wide ProductCardViewModel rather than from data bound to
 * the view. A list hands the view its owner and product key through startObserving. The view then
 * picks its own entry out of the map that the model's LiveData emits, and redraws picture, title,
 * price and member tag. The same key and the model's data source serve the tap, which sends a
 * click event and opens the product page. startObserving calls stopObserving first, so a reused
 * view follows one key at a time.
 */
package com.torlanix.productcard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import coil.load
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.router.args.toProductPage
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.productcard.viewmodel.ProductCardState
import com.torlanix.productcard.viewmodel.ProductCardViewModel

/** A view that draws one product card while it observes the list's [ProductCardViewModel]. */
interface ProductCardObserver {
    /**
     * Must be called before the card can draw anything; a later call replaces the key and the
     * model.
     */
    fun startObserving(viewModelOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, key: String?)

    /**
     * Leaves the key and the model in place, so a tap after it still reports and navigates.
     */
    fun stopObserving()
}

/**
 * A product card: picture, title, price and the member tag. A tap opens the product page and is counted under
 * the list's analytics category.
 */
class ProductCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), ProductCardObserver {
    private var viewModel: ProductCardViewModel? = null
    private var key: String? = null
    /**
     * One instance for every start, so that exactly this observer can be removed. A map without
     * this key leaves the card as it was.
     */
    private val observer = Observer<Map<String?, ProductCardState>> { cards -> cards[key]?.let(::draw) }

    init {
        orientation = VERTICAL
        inflate(context, R.layout.product_card_view, this)
        setOnClickListener {
            val source = viewModel?.dataSource
            // With no model yet, the category and list name are sent as null.
            AnalyticsManager.getInstance().trackClickEvent(source?.gaCategory, "product_card", key, source?.listMode?.listName, key, null)
            NyRouteDestinations.toProductPage(key).navigate(context)
        }
    }

    override fun startObserving(viewModelOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, key: String?) {
        stopObserving()
        this.key = key
        // Gets the model from the owner's store, so every card under one owner shares one model
        // and one map.
        viewModel = ViewModelProvider(viewModelOwner)[ProductCardViewModel::class.java].also {
            it.getCards().observe(lifecycleOwner, observer)
        }
    }

    override fun stopObserving() {
        viewModel?.getCards()?.removeObserver(observer)
    }

    private fun draw(card: ProductCardState) {
        // The data source's format wins; without one, the resource format is used.
        val format = viewModel?.dataSource?.cardConfig?.priceFormat ?: context.getString(R.string.product_card_price_format)
        findViewById<ImageView>(R.id.product_card_image).load(card.entity.picUrl)
        findViewById<TextView>(R.id.product_card_title).text = card.entity.title
        // A null price shows as empty text.
        findViewById<TextView>(R.id.product_card_price).text = card.entity.price?.let { String.format(format, it) }.orEmpty()
        findViewById<View>(R.id.product_card_member_tag).visibility = if (card.isMemberCollection) VISIBLE else GONE
    }
}
