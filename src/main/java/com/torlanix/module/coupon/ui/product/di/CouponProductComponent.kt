package com.torlanix.module.coupon.ui.product.di

import androidx.fragment.app.Fragment
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.coupon.ui.product.CouponProductContract
import com.torlanix.module.coupon.ui.product.CouponProductFragment

/** One coupon product page's component (a subcomponent of the coupon component), built per page. */
interface CouponProductComponent {
    fun inject(fragment: CouponProductFragment)

    /** Every instance must be set before [build]. */
    interface Builder {
        fun compositeDisposableHelper(helper: CompositeDisposableHelper): Builder
        fun couponId(couponId: Long): Builder
        fun slaveId(slaveId: Long): Builder
        fun from(from: String): Builder
        fun view(view: CouponProductContract.View): Builder
        fun fragment(fragment: Fragment): Builder
        fun build(): CouponProductComponent
    }
}
