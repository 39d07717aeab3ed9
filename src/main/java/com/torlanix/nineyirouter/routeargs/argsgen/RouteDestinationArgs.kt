/*
 * Holds the argument classes of the routes as data classes whose toBundle writes every field
 * through putRouteArg. putRouteArg picks the Bundle put method by the value's runtime type, so the
 * Class receiver only shapes its error message, and a null field becomes a null string under its
 * key. Two classes, LoginChecksumFragmentArgs and LoginSetPasswordFragmentArgs, also have a static
 * fromBundle, which RouteArgsLazy finds by reflection. The key strings in fromBundle must match
 * the ones toBundle writes, or the value reads back as its default.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.RouteArgs
import com.torlanix.nineyirouter.routeargs.putRouteArg

// The argument classes of the routes that NyRouteDestinations builds; each bundle key is the field's name.

data class ShopCouponDetailActivityArgs(
    val couponId: Long,
    val isTakeDirect: Boolean,
) : RouteArgs {
    /**
     * couponId and isTakeDirect are boxed when passed as T?, so they reach the is Long and is
     * Boolean branches. For example, couponId 42 is stored with putLong and reads back as 42 from
     * getLong("couponId").
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        Long::class.java.putRouteArg(result, couponId, "couponId")
        Boolean::class.java.putRouteArg(result, isTakeDirect, "isTakeDirect")
        return result
    }
}

data class SocialSignInRegisterFragmentArgs(
    val verifyType: String,
) : RouteArgs {
    /**
     * verifyType is non-null, so the key always holds a real string, never the null string that
     * nullable fields can produce.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, verifyType, "verifyType")
        return result
    }
}

data class CouponMainActivityArgs(
    val mainTab: String?,
    val subTab: String?,
) : RouteArgs {
    /**
     * A null mainTab or subTab still writes its key, holding a null string, so getString returns
     * null and containsKey returns true.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, mainTab, "mainTab")
        String::class.java.putRouteArg(result, subTab, "subTab")
        return result
    }
}

data class CouponSelectStoreWebViewFragmentArgs(
    val couponJsonStr: String,
    val extraUrl: String?,
) : RouteArgs {
    /**
     * couponJsonStr is passed on as one opaque string and is not parsed here; extraUrl may be
     * null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, couponJsonStr, "couponJsonStr")
        String::class.java.putRouteArg(result, extraUrl, "extraUrl")
        return result
    }
}

data class ExternalDestinationArgs(
    val dataUrl: String,
    val flags: Int,
    val requestCode: Int,
    val action: String,
    val extras: Bundle?,
) : RouteArgs {
    /**
     * A non-null extras matches is Bundle before is Parcelable in putRouteArg, so it is stored
     * with putBundle. A null extras is stored as a null string, which getRouteArg reads back as
     * null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, dataUrl, "dataUrl")
        Int::class.java.putRouteArg(result, flags, "flags")
        Int::class.java.putRouteArg(result, requestCode, "requestCode")
        String::class.java.putRouteArg(result, action, "action")
        Bundle::class.java.putRouteArg(result, extras, "extras")
        return result
    }
}

data class ForceResetPasswordFragmentArgs(
    val countryCode: String,
    val countryProfileId: Int,
    val phoneNumber: String,
    val shopId: Int,
) : RouteArgs {
    /**
     * countryProfileId and shopId are stored with putInt, so the reading side must use getInt on
     * the same keys.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, countryCode, "countryCode")
        Int::class.java.putRouteArg(result, countryProfileId, "countryProfileId")
        String::class.java.putRouteArg(result, phoneNumber, "phoneNumber")
        Int::class.java.putRouteArg(result, shopId, "shopId")
        return result
    }
}

data class IndependentThirdPartyLoginWebFragmentArgs(
    val extras: Bundle?,
) : RouteArgs {
    /**
     * The nested Bundle is stored as one value under "extras", not merged into the result.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        Bundle::class.java.putRouteArg(result, extras, "extras")
        return result
    }
}

data class LoginChecksumFragmentArgs(
    val countryCode: String?,
    val aliasCode: String?,
    val countryProfileId: Int,
    val phoneNumber: String?,
    val verifyType: String,
    val fromResetFlow: Boolean,
    val isSmsOutOfLimit: Boolean,
    val token: String?,
    val isOpenFlow: Boolean,
    val fragmentContainerId: Int,
) : RouteArgs {
    /**
     * All ten fields are written, nullable ones included, so every key is present even when its
     * value is null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, countryCode, "countryCode")
        String::class.java.putRouteArg(result, aliasCode, "aliasCode")
        Int::class.java.putRouteArg(result, countryProfileId, "countryProfileId")
        String::class.java.putRouteArg(result, phoneNumber, "phoneNumber")
        String::class.java.putRouteArg(result, verifyType, "verifyType")
        Boolean::class.java.putRouteArg(result, fromResetFlow, "fromResetFlow")
        Boolean::class.java.putRouteArg(result, isSmsOutOfLimit, "isSmsOutOfLimit")
        String::class.java.putRouteArg(result, token, "token")
        Boolean::class.java.putRouteArg(result, isOpenFlow, "isOpenFlow")
        Int::class.java.putRouteArg(result, fragmentContainerId, "fragmentContainerId")
        return result
    }

    /** Whether the code binds a phone to the member (either bind-phone verify type) rather than logging in. */
    val isBindPhone: Boolean get() = verifyType == "BindPhone" || verifyType == "BindPhoneAndSetPassword"

    /**
     * A missing verifyType throws IllegalArgumentException. Missing ints read 0, except
     * fragmentContainerId, which reads -1; missing booleans read false and missing strings read
     * null. For example, a bundle holding only verifyType "BindPhone" gives countryProfileId 0,
     * fragmentContainerId -1 and isBindPhone true.
     */
    companion object {
        /** The verify type is required; the rest take the route's defaults when a key is missing. */
        @JvmStatic
        fun fromBundle(args: Bundle): LoginChecksumFragmentArgs = LoginChecksumFragmentArgs(
            args.getString("countryCode"), args.getString("aliasCode"), args.getInt("countryProfileId"),
            args.getString("phoneNumber"),
            args.getString("verifyType") ?: throw IllegalArgumentException("required argument verifyType is missing"),
            args.getBoolean("fromResetFlow"), args.getBoolean("isSmsOutOfLimit"), args.getString("token"),
            args.getBoolean("isOpenFlow"), args.getInt("fragmentContainerId", -1),
        )
    }
}

data class LoginMainActivityArgs(
    val afterfDestination: RouteMeta?,
    val realFragmentName: String?,
    val realScheme: String?,
    val realArguments: Bundle?,
    val authToken: String?,
    val redirectUrl: String?,
    val clearTopAfterLogin: Boolean,
) : RouteArgs {
    /**
     * afterfDestination goes through putRouteArg by whatever RouteMeta implements. If it is
     * neither Bundle, Parcelable nor Serializable, the call throws IllegalArgumentException naming
     * the key.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        RouteMeta::class.java.putRouteArg(result, afterfDestination, "afterfDestination")
        String::class.java.putRouteArg(result, realFragmentName, "realFragmentName")
        String::class.java.putRouteArg(result, realScheme, "realScheme")
        Bundle::class.java.putRouteArg(result, realArguments, "realArguments")
        String::class.java.putRouteArg(result, authToken, "authToken")
        String::class.java.putRouteArg(result, redirectUrl, "redirectUrl")
        Boolean::class.java.putRouteArg(result, clearTopAfterLogin, "clearTopAfterLogin")
        return result
    }
}

data class LoginPasswordFragmentArgs(
    val countryCode: String,
    val aliasCode: String,
    val countryProfileId: Int,
    val phoneNumber: String,
) : RouteArgs {
    /**
     * Every field is non-null, so all four keys always hold real values.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, countryCode, "countryCode")
        String::class.java.putRouteArg(result, aliasCode, "aliasCode")
        Int::class.java.putRouteArg(result, countryProfileId, "countryProfileId")
        String::class.java.putRouteArg(result, phoneNumber, "phoneNumber")
        return result
    }
}

data class LoginRegisterFragmentArgs(
    val countryCode: String,
    val countryProfileId: Int,
    val phoneNumber: String,
    val fromResetFlow: Boolean,
    val isOpenFlow: Boolean,
    val isBindPhoneFlow: Boolean,
) : RouteArgs {
    /**
     * The three flow flags are written as separate booleans; nothing here checks how they combine.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, countryCode, "countryCode")
        Int::class.java.putRouteArg(result, countryProfileId, "countryProfileId")
        String::class.java.putRouteArg(result, phoneNumber, "phoneNumber")
        Boolean::class.java.putRouteArg(result, fromResetFlow, "fromResetFlow")
        Boolean::class.java.putRouteArg(result, isOpenFlow, "isOpenFlow")
        Boolean::class.java.putRouteArg(result, isBindPhoneFlow, "isBindPhoneFlow")
        return result
    }
}

data class LoginThirdPartyPhoneVerifyFragmentArgs(
    val token: String?,
) : RouteArgs {
    /**
     * A null token is written as a null string, the same as a missing key for getString.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, token, "token")
        return result
    }
}

data class LoginThirdPartyReadyWebFragmentArgs(
    val extraUrl: String?,
) : RouteArgs {
    /**
     * extraUrl may be null, and it is then written as a null string.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, extraUrl, "extraUrl")
        return result
    }
}

data class LoginSetPasswordFragmentArgs(
    val countryCode: String,
    val countryId: Int,
    val phoneNumber: String,
    val isBindPhone: Boolean,
    val isOpenFlow: Boolean,
    val isBindPhoneAndSetPassword: Boolean,
) : RouteArgs {
    /**
     * Both isBindPhone and isBindPhoneAndSetPassword are written as given; nothing here ties one
     * to the other.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        String::class.java.putRouteArg(result, countryCode, "countryCode")
        Int::class.java.putRouteArg(result, countryId, "countryId")
        String::class.java.putRouteArg(result, phoneNumber, "phoneNumber")
        Boolean::class.java.putRouteArg(result, isBindPhone, "isBindPhone")
        Boolean::class.java.putRouteArg(result, isOpenFlow, "isOpenFlow")
        Boolean::class.java.putRouteArg(result, isBindPhoneAndSetPassword, "isBindPhoneAndSetPassword")
        return result
    }

    companion object {
        /**
         * Unlike LoginChecksumFragmentArgs, nothing here is required. Missing strings become empty
         * through orEmpty, a missing countryId reads 0 and missing flags read false, so an empty
         * bundle still builds an instance.
         */
        @JvmStatic
        fun fromBundle(args: Bundle) = LoginSetPasswordFragmentArgs(
            args.getString("countryCode").orEmpty(), args.getInt("countryId"), args.getString("phoneNumber").orEmpty(),
            args.getBoolean("isBindPhone"), args.getBoolean("isOpenFlow"), args.getBoolean("isBindPhoneAndSetPassword"),
        )
    }
}
