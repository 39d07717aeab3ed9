/*
 * Builds the in-store use page in code from the route's arguments: a vertical layout with the
 * coupon's title and what using it takes, then one control picked by the verification type. A
 * coupon the cashier scans shows a large code made of its type name, coupon id and slave id joined
 * by dashes, e.g. ECoupon-12-34. A coupon the staff watch used gets a button that calls useCoupon.
 * An online coupon adds nothing more.
 */
package com.torlanix.module.coupon.ui.use.offline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.service.CouponMainRepo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponVerificationType

/**
 * A member's coupon used in a store (couponOfflineUseRoute): its title and what using it takes; a coupon the staff
 * watch used has a button that uses it, one the cashier scans shows its code.
 */
class CouponOfflineUseFragment : RetrofitActionBarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = CouponOfflineUseActivityArgs.fromBundle(requireArguments())
        val info = args.info
        val page = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        page.addView(TextView(page.context).apply { text = args.displayData.title })
        page.addView(TextView(page.context).apply { text = args.displayData.message })
        when (info.verificationType) {
            CouponVerificationType.PosScan -> page.addView(TextView(page.context).apply {
                text = "${info.couponType.name}-${info.couponId}-${info.slaveId}"
                textSize = 32f
            })
            CouponVerificationType.AppConfirm -> page.addView(Button(page.context).apply {
                // Both the starting state and the success callback use this, so an already-used
                // coupon and one just used look the same; disabling the button stops further taps.
                fun used() {
                    setText(R.string.coupon_offline_use_used)
                    isEnabled = false
                }
                if (info.isUsed) used() else setText(R.string.coupon_offline_use_now)
                setOnClickListener {
                    // A failure only shows the error message as a toast and leaves the button
                    // enabled, so the member can try again.
                    addDisposable(CouponMainRepo().useCoupon(info.couponId, info.locationId).subscribe(::used) { ContextUtils.showToast(context, it.message.orEmpty()) })
                }
            })
            CouponVerificationType.Online -> Unit
        }
        return page
    }
}
