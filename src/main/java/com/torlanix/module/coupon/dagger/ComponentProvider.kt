package com.torlanix.module.coupon.dagger

import android.app.Activity
import com.torlanix.module.coupon.service.CouponAnalytics
import com.torlanix.module.coupon.service.CouponMainRepo
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.ui.detail.DetailComponent
import com.torlanix.module.coupon.ui.detail.DetailFragment
import com.torlanix.module.coupon.ui.detail.DetailModule
import com.torlanix.module.coupon.ui.detail.DetailModule_ProvidePresenterFactory
import javax.inject.Provider

/**
 * The coupon screens' component, written in the shape of Dagger's generated one (as the app's others are): it
 * gives the shared coupon services and builds a detail component per detail screen.
 */
class CouponComponent {
    private val manager = CouponManager()
    private val analytics = CouponAnalytics()

    fun detailComponentBuilder(): DetailComponent.Builder = DetailBuilder()

    private inner class DetailBuilder : DetailComponent.Builder {
        private var activity: Activity? = null
        private var from: String? = null
        private var slaveId = 0L
        private var couponId = 0L

        override fun setActivity(activity: Activity) = apply { this.activity = activity }
        override fun setFrom(from: String) = apply { this.from = from }
        override fun setSlaveId(slaveId: Long) = apply { this.slaveId = slaveId }
        override fun setCouponId(couponId: Long) = apply { this.couponId = couponId }

        /** The scope's view and presenter are made here, once, as DetailScope asks. */
        override fun build(): DetailComponent {
            val activity = checkNotNull(activity) { "activity not set" }
            val from = checkNotNull(from) { "from not set" }
            val module = DetailModule()
            val view = module.provideView(activity, analytics, from)
            val presenter = DetailModule_ProvidePresenterFactory.create(
                module, Provider { view }, Provider { activity }, Provider { manager }, Provider { couponId },
                Provider { slaveId }, Provider { from }, Provider { CouponMainRepo() },
            ).get()
            return object : DetailComponent {
                override fun inject(detailFragment: DetailFragment) {
                    detailFragment.detailView = view
                    detailFragment.presenter = presenter
                }
            }
        }
    }
}

object ComponentProvider {
    @JvmField
    val couponComponent = CouponComponent()
}
