package com.torlanix.productcard.repo

import android.content.Context
import com.torlanix.R
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.ui.ProductCardListMode
import com.torlanix.ui.SearchResultMode

/** How cards show prices: [priceFormat] takes the price (e.g. "NT$%,.0f"). */
class CardConfig(val priceFormat: String)

/** The app's product-card settings. */
class ProductCardConfig(private val context: Context) {
    fun getCardConfig() = CardConfig(context.getString(R.string.product_card_price_format))

    /** Whether lists draw the newer card (with its sales count). */
    fun isEnableNewVersionSalePageCard(): Boolean = context.resources.getBoolean(R.bool.product_card_new_version)

    /** How cards show their price. */
    val displayConfig: String get() = context.getString(R.string.product_card_price_format)

    /** Whether product cards are the Compose ones (price above) until the app restarts. */
    fun setUseComposeProductCard(useComposeProductCard: Boolean) =
        context.getSharedPreferences("com.torlanix.productcard", Context.MODE_PRIVATE).edit()
            .putBoolean("compose", useComposeProductCard).apply()
}

/**
 * The cards of one list, by product id, and what every card of it needs: the price format, the list mode and
 * analytics category of its clicks, and the member's collection (its products carry a member tag).
 */
open class DefaultProductCardDataSource {
    val productCardMap: MutableMap<String?, ProductCardEntity> = LinkedHashMap()
    var gaCategory: String = ""
        private set
    var listMode: ProductCardListMode? = null
        private set
    var cardConfig: CardConfig? = null
        private set
    var memberCollectionIds: List<String> = emptyList()
        private set

    var screenName = ""
        private set
    var resultMode: SearchResultMode? = null
        private set
    var displayConfig: String? = null
        private set

    fun updateItems(items: List<ProductCardEntity>) {
        items.forEach { productCardMap[it.getProductId()] = it }
    }

    fun setScreenName(name: String) {
        screenName = name
    }

    fun setResultMode(mode: SearchResultMode) {
        resultMode = mode
    }

    fun setDisplayConfig(config: String) {
        displayConfig = config
    }

    fun setGaCategory(category: String) {
        gaCategory = category
    }

    fun setListMode(mode: ProductCardListMode) {
        listMode = mode
    }

    fun setCardConfig(config: CardConfig) {
        cardConfig = config
    }

    fun setMemberCollectionIds(ids: List<String>) {
        memberCollectionIds = ids
    }
}
