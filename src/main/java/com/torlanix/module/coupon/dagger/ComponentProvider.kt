/*
 * CouponComponent owns a single CouponManager and a single CouponAnalytics and hands them to every
 * component its builders make, so all coupon screens share that state. ComponentProvider exposes
 * one CouponComponent as a static field. Each builder gathers its arguments through chained
 * setters, and build() checks the required ones and wires Providers into the page's factories.
 * Callers must set every checked argument before build(), or checkNotNull throws
 * IllegalStateException with the message naming the missing argument.
 */
package com.torlanix.module.coupon.dagger

import android.app.Activity
import androidx.fragment.app.Fragment
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.coupon.service.CouponAnalytics
import com.torlanix.module.coupon.service.CouponMainRepo
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.ui.detail.DetailComponent
import com.torlanix.module.coupon.ui.detail.DetailFragment
import com.torlanix.module.coupon.ui.detail.DetailModule
import com.torlanix.module.coupon.ui.detail.DetailModule_ProvidePresenterFactory
import com.torlanix.module.coupon.ui.product.CouponProductAdapter
import com.torlanix.module.coupon.ui.product.CouponProductContract
import com.torlanix.module.coupon.ui.product.CouponProductFragment
import com.torlanix.module.coupon.ui.product.CouponProductFragment_MembersInjector
import com.torlanix.module.coupon.ui.product.di.CouponProductComponent
import com.torlanix.module.coupon.ui.product.di.`CouponProductModule_ProvideCouponProductPresenter$NyCoupon_releaseFactory`
import javax.inject.Provider

/**
 * The coupon screens' component, written in the shape of Dagger's generated one (as the app's others are): it
 * gives the shared coupon services and builds a detail component per detail screen and a coupon product component
 * per coupon product page.
 */
class CouponComponent {
    /**
     * Every detail presenter, coupon product presenter and injected couponManagerProvider gets
     * this same instance, so anything it holds is seen by all coupon screens.
     */
    private val manager = CouponManager()
    /**
     * Only detail views receive this, through DetailModule.provideView.
     */
    private val analytics = CouponAnalytics()

    fun detailComponentBuilder(): DetailComponent.Builder = DetailBuilder()

    fun couponProductComponentBuilder(): CouponProductComponent.Builder = CouponProductBuilder()

    private inner class CouponProductBuilder : CouponProductComponent.Builder {
        private var helper: CompositeDisposableHelper? = null
        // couponId and slaveId stay 0L when never set, because build() does not check them.
        private var couponId = 0L
        private var slaveId = 0L
        private var from: String? = null
        private var view: CouponProductContract.View? = null
        private var fragment: Fragment? = null

        // Each setter returns the builder through apply, so the calls chain in any order before
        // build().
        override fun compositeDisposableHelper(helper: CompositeDisposableHelper) = apply { this.helper = helper }
        override fun couponId(couponId: Long) = apply { this.couponId = couponId }
        override fun slaveId(slaveId: Long) = apply { this.slaveId = slaveId }
        override fun from(from: String) = apply { this.from = from }
        override fun view(view: CouponProductContract.View) = apply { this.view = view }
        override fun fragment(fragment: Fragment) = apply { this.fragment = fragment }

        /** The page's presenter comes from its module's factory, its adapter draws the page's fragment's rows. */
        override fun build(): CouponProductComponent {
            val helper = checkNotNull(helper) { "compositeDisposableHelper not set" }
            val from = checkNotNull(from) { "from not set" }
            checkNotNull(view) { "view not set" }
            val fragment = checkNotNull(fragment) { "fragment not set" }
            val injector = CouponProductFragment_MembersInjector().apply {
                // helper and from are the checked locals, but Provider { couponId } and Provider {
                // slaveId } read the builder's properties when called, so they give whatever was
                // last set. Provider { CouponMainRepo() } makes a new repo on each get.
                presenterProvider = `CouponProductModule_ProvideCouponProductPresenter$NyCoupon_releaseFactory`.create(
                    Provider { manager }, Provider { helper }, Provider { from }, Provider { couponId }, Provider { slaveId }, Provider { CouponMainRepo() },
                )
                // Each get makes a new adapter bound to the fragment given to this builder, not to
                // the fragment later passed to inject.
                adapterProvider = Provider { CouponProductAdapter(fragment) }
                couponManagerProvider = Provider { manager }
            }
            return object : CouponProductComponent {
                /**
                 * The same injector serves every inject call on this component.
                 */
                override fun inject(fragment: CouponProductFragment) = injector.injectMembers(fragment)
            }
        }
    }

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
            // Only activity and from are required here; the ids default to 0L.
            val activity = checkNotNull(activity) { "activity not set" }
            val from = checkNotNull(from) { "from not set" }
            val module = DetailModule()
            // The view is made once at build time, so every fragment injected by this component
            // shares it.
            val view = module.provideView(activity, analytics, from)
            // get() is called right away, so the presenter exists before any inject and is reused
            // by each one.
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
