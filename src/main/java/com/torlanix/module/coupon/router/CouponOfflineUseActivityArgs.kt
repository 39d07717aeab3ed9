/*
 * The in-store coupon use's route arguments are written into a Bundle under fixed string keys and
 * rebuilt from it by fromBundle. The keys and types in both methods must match. Enums are stored
 * by name. A missing couponType or verificationType throws a NullPointerException at "!!", and a
 * name no longer in the enum throws IllegalArgumentException from valueOf.
 */
package com.torlanix.module.coupon.router

import android.os.Bundle
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponVerificationType
import com.torlanix.nineyirouter.routeargs.RouteArgs

/** The in-store use's arguments: the coupon to use ([info]) and what the page shows ([displayData]). */
class CouponOfflineUseActivityArgs(val info: CouponOfflineUseActivityInfo, val displayData: CouponOfflineUseDisplayData) : RouteArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putLong("couponId", info.couponId)
        putLong("slaveId", info.slaveId)
        // Renaming a CouponType constant makes a Bundle saved earlier fail in fromBundle.
        putString("couponType", info.couponType.name)
        // The key is written only for a non-null id. fromBundle tests containsKey to get null
        // back, because getInt would return 0.
        info.locationId?.let { putInt("locationId", it) }
        putString("verificationType", info.verificationType.name)
        putBoolean("isUsed", info.isUsed)
        putString("title", displayData.title)
        putString("message", displayData.message)
    }

    companion object {
        @JvmStatic
        fun fromBundle(args: Bundle) = CouponOfflineUseActivityArgs(
            CouponOfflineUseActivityInfo(
                args.getLong("couponId"), args.getLong("slaveId"), CouponType.valueOf(args.getString("couponType")!!),
                if (args.containsKey("locationId")) args.getInt("locationId") else null,
                CouponVerificationType.valueOf(args.getString("verificationType")!!), args.getBoolean("isUsed"),
            ),
            CouponOfflineUseDisplayData(args.getString("title").orEmpty(), args.getString("message").orEmpty()),
        )
    }
}
