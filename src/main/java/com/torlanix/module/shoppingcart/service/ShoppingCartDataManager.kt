package com.torlanix.module.shoppingcart.service

import com.torlanix.IdManager
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.data.model.shoppingcart.v4.ShoppingCartV4
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The cart endpoint of the shop's site: this device's cart (by GUID) with its prices, promotions and gifts. */
interface ShoppingCartApiService {
    @GET("api/shops/{shopId}/cart")
    fun getShoppingCart(@Path("shopId") shopId: Int, @Query("guid") guid: String): Single<ShoppingCartV4>
}

/** The cart as last loaded from the server, which the checkout reports its analytics on. */
object ShoppingCartDataManager : IShoppingCartDataManager {
    private var cart: ShoppingCartV4? = null

    override fun getShoppingCart(): ShoppingCartV4? = cart

    /** Loads this device's cart. */
    fun load(): Single<ShoppingCartV4> =
        ApiClients.retrofit().create(ShoppingCartApiService::class.java).getShoppingCart(NyConfigV2.getShopId(), IdManager().getGuid())
            .doOnSuccess { cart = it }
}
