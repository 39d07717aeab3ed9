/*
 * Turns a bound list item into a product card entity and lets the caller start or stop the item
 * view's observation of that entity. bindItem must run before bindObserver, because bindObserver
 * does nothing while no entity is stored. Both observer calls do nothing unless the item view
 * implements ProductCardObserver.
 */
package com.torlanix.module.infomodule.ui.detail.viewholder

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailViewHolder
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoCommonDetailItemListWrapper
import com.torlanix.productcard.view.ProductCardObserver

class InfoModuleGridViewHolder(
    itemView: View,
    val viewModelOwner: ViewModelStoreOwner,
    val lifecycleOwner: LifecycleOwner
) : InfoModuleDetailViewHolder<InfoCommonDetailItemListWrapper>(itemView) {
    /**
     * Holds the entity from the latest bindItem call and stays null until the first bind.
     */
    private var productCardEntity: ProductCardEntity? = null

    override fun bindItem(item: InfoCommonDetailItemListWrapper, position: Int) {
        productCardEntity = ProductCardEntity.from(item.getProduct())
        // Sets the sale page id as the view's content description, so each card carries its
        // product id.
        itemView.contentDescription = item.getProduct().salePageId.toString()
    }

    fun bindObserver() {
        productCardEntity?.also {
            (itemView as? ProductCardObserver)?.startObserving(
                viewModelOwner,
                lifecycleOwner,
                it.observeKey()
            )
        }
    }

    fun detachObserver() {
        (itemView as? ProductCardObserver)?.stopObserving()
    }
}
