package com.torlanix.module.coupon.ui.product

import androidx.fragment.app.Fragment
import com.torlanix.activity.NyBaseContentFragmentActivity
import com.torlanix.nineyirouter.routeargs.argsgen.CouponProductActivityArgs

/** The coupon product page behind couponProductActivityRoute: its fragment for the route's coupon. */
class CouponProductActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment {
        val args = CouponProductActivityArgs.fromBundle(intent.extras!!)
        return CouponProductFragment.newInstance(args.couponId, args.slaveId, args.from)
    }
}
