package com.torlanix.base.router

import android.content.Context
import android.util.Log
import com.torlanix.module.shoppingcart.service.ShoppingCartDataManager
import com.torlanix.module.shoppingcart.ui.payready.ShoppingCartPayFragment
import com.torlanix.nineyirouter.NyRouter
import io.reactivex.android.schedulers.AndroidSchedulers

/** Opens the cart's checkout once this device's cart is loaded (the checkout reports on it). */
class ShoppingCartNavigator(private val context: Context) {
    fun open() {
        val route = NyRouter.buildFragment(ShoppingCartPayFragment::class.java.name, 0)
        ShoppingCartDataManager.load().observeOn(AndroidSchedulers.mainThread()).subscribe({ route.navigate(context) }) {
            // The cart page shows the cart anyway; only its analytics go without.
            Log.w("ShoppingCartNavigator", "cart not loaded", it)
            route.navigate(context)
        }
    }
}
