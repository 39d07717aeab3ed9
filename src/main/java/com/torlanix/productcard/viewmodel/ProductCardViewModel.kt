package com.torlanix.productcard.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.category.SearchOrderByEnum
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.repo.DefaultProductCardDataSource

/** One card as it is drawn now: its entity and whether it is in the member's collection. */
class ProductCardState(val entity: ProductCardEntity, val isMemberCollection: Boolean)

/** The cards of one list; [refresh] redraws them from the data source. */
class ProductCardViewModel(val dataSource: DefaultProductCardDataSource) : ViewModel() {
    private val cards = MutableLiveData<Map<String?, ProductCardState>>(emptyMap())

    fun getCards(): LiveData<Map<String?, ProductCardState>> = cards

    fun refresh() {
        cards.value = dataSource.productCardMap.mapValues { (id, entity) -> ProductCardState(entity, id in dataSource.memberCollectionIds) }
    }

    /** [list] in [orderBy] (price and the other orders the server knows; relevance keeps it as it is). */
    fun sortProducts(list: List<ProductCardEntity>, orderBy: SearchOrderByEnum): List<ProductCardEntity> = when (orderBy) {
        SearchOrderByEnum.PriceHighToLow -> list.sortedByDescending { it.price }
        SearchOrderByEnum.PriceLowToHigh -> list.sortedBy { it.price }
        else -> list
    }

    /** Keeps the cards in the data source; a grid option that hides prices drops them (null when nothing to show). */
    fun processProductCards(list: List<ProductCardEntity>, option: ProductCardGridViewOption): List<ProductCardEntity>? {
        dataSource.updateItems(list)
        refresh()
        return if (option.showPrice) list else list.map { ProductCardEntity(it.getProductId(), it.title, null, it.picUrl, it.isRestricted) }.ifEmpty { null }
    }
}

class ProductCardViewModelFactory(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val productCardDataSource: DefaultProductCardDataSource,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProductCardViewModel(productCardDataSource) as T
}
