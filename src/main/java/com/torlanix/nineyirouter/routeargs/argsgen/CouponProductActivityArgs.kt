/*
 * Typed holder for the same three required arguments as the coupon detail args, converting to and
 * from a Bundle. toBundle stores couponId, slaveId and from under "coupon_id", "slave_id" and
 * "from". fromBundle validates those keys one at a time and throws IllegalArgumentException for
 * the first one that is absent or null, so a returned instance is always fully populated.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteArgs
import com.torlanix.nineyirouter.routeargs.getRouteArg
import com.torlanix.nineyirouter.routeargs.putRouteArg

data class CouponProductActivityArgs(
    val couponId: Long,
    val slaveId: Long,
    val from: String,
) : RouteArgs{
    /**
     * Keys are the ones the coupon fragments read (coupon_id, slave_id, from), and fromBundle reads back
     * exactly these keys; renaming one side
     * alone breaks the round trip.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        Long::class.java.putRouteArg(result, couponId,
                "coupon_id")
        Long::class.java.putRouteArg(result, slaveId,
                "slave_id")
        String::class.java.putRouteArg(result, from,
                "from")
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(args: Bundle): CouponProductActivityArgs {
            // The class loader is assigned before reading so that any value needing unparcelling
            // is resolved with this class's loader.
            args.classLoader = CouponProductActivityArgs::class.java.classLoader
            // An absent key and a key that reads back as null produce different messages. For
            // example, {"coupon_id": null} gives "should not be null", and an empty Bundle gives
            // "is missing".
            val __couponId : Long?
            if (args.containsKey("coupon_id")) {
                __couponId = args.getRouteArg(Long::class.java, "coupon_id")
                if (__couponId == null) {
                    throw IllegalArgumentException("required argument couponId should not be null ")
                }
            } else {
                throw IllegalArgumentException("required argument couponId is missing ")
            }
            val __slaveId : Long?
            if (args.containsKey("slave_id")) {
                __slaveId = args.getRouteArg(Long::class.java, "slave_id")
                if (__slaveId == null) {
                    throw IllegalArgumentException("required argument slaveId should not be null ")
                }
            } else {
                throw IllegalArgumentException("required argument slaveId is missing ")
            }
            val __from : String?
            if (args.containsKey("from")) {
                __from = args.getRouteArg(String::class.java, "from")
                if (__from == null) {
                    throw IllegalArgumentException("required argument from should not be null ")
                }
            } else {
                throw IllegalArgumentException("required argument from is missing ")
            }
            // Reaching this point means all three reads succeeded. The type checks already
            // narrowed the nullable locals, so they pass directly into the non-null constructor
            // parameters.
            return CouponProductActivityArgs(
                __couponId,
                __slaveId,
                __from,
            )
        }
    }
}
