package com.torlanix.module.shoppingcart.dragger

import com.torlanix.module.shoppingcart.service.ShoppingCartDataManager
import com.torlanix.module.shoppingcart.ui.payready.PayReadyFragment

/** The checkout's injector, written in the shape of Dagger's generated component (as the app's others are). */
class ShoppingCartComponent {
    fun inject(fragment: PayReadyFragment) {
        fragment.shoppingCartDataManager = ShoppingCartDataManager
    }
}

object ComponentProvider {
    private val component = ShoppingCartComponent()

    fun getComponent(): ShoppingCartComponent = component
}
