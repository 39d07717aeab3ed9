package com.torlanix.module.coupon.ui.product

import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.module.coupon.model.Coupon

/** A row of the coupon product list: its [data] and its [viewType] (a CouponProductAdapter.ITEM_POSITION's position, or [EMPTY]). */
sealed class CouponProductWrapper<T>(val data: T, val viewType: Int) {
    companion object {
        const val EMPTY = 3
    }
}

/** The coupon's row; null until the coupon has loaded. */
class CouponProductCouponWrapper(coupon: Coupon? = null) :
    CouponProductWrapper<Coupon?>(coupon, CouponProductAdapter.ITEM_POSITION.COUPON_VIEW.position)

class CouponProductCategoryWrapper(category: CategoryTreeItem) :
    CouponProductWrapper<CategoryTreeItem>(category, CouponProductAdapter.ITEM_POSITION.CATEGORY.position)

class CouponProductProductWrapper(salePage: SalePage) :
    CouponProductWrapper<SalePage>(salePage, CouponProductAdapter.ITEM_POSITION.PRODUCT.position)

/** The row that says the coupon has no products. */
class CouponProductEmptyWrapper(coupon: Coupon) : CouponProductWrapper<Coupon>(coupon, EMPTY)
