package com.torlanix.module.coupon.ui.product

import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.category.Category
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CollectCouponException

/** The coupon product page: the coupon, its products by category, and its collect/use button. */
interface CouponProductContract {
    /** What the button offers for a coupon's status. */
    enum class Action { COLLECT, NO_SHOW, NON_COLLECT }

    interface View {
        fun onCategoriesLoaded(categoryList: List<Category>)

        /** The member's collection ids: their products carry a member tag. */
        fun onRecommendedIds(data: List<String>)

        fun showLoading()

        fun hideLoading()

        fun onProductsLoaded(productList: List<SalePage>, isLoadMore: Boolean)

        fun showEmptyView()

        /** The coupon has no products: its row stays with an empty-state row under it. */
        fun onCouponUpdated(coupon: Coupon?)

        fun onCouponLoaded(coupon: Coupon)

        fun renderCouponButton(coupon: Coupon)

        fun hideUseCouponLayout()

        fun showButtonLoading()

        fun hideButtonLoading()

        fun showErrorLayout()

        fun hideErrorLayout()

        fun showProgress()

        fun hideProgress()

        fun onProductCountChanged(count: Int)

        fun onCollectError(collectCouponException: CollectCouponException)

        /** A message that ends the page (OK goes home). */
        fun showMessage(msg: String)

        fun showCollectSuccess()

        fun onCategorySelected(category: Category)

        /** The coupon's products are in one category at most: no category row. */
        fun onCategoryRemoved()

        /** A message whose OK loads the page again. */
        fun showAlert(msg: String)

        /** Hands the coupon over to its detail (a point exchange, or a gift coupon just collected). */
        fun navigateToGiftCoupon(isPointExchange: Boolean)

        fun showShareMenuIcon()
    }
}
