/*
 * Turns typed screen arguments into RouteMeta values for the router. Each factory asks NyRouter
 * for a route keyed by a string resource, then inside withInfo registers, through withArgs, a
 * lambda that builds the destination's Args object and converts it with toBundle. fragmentRoute
 * differs: it builds from a key and a container id and hands the RouteInfo to a block the caller
 * supplies. The object holds no state, so its methods can be called in any order, and toLogin,
 * loginRoute and couponDetailRoute only forward to other factories.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import androidx.annotation.IdRes
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.R
import com.torlanix.nineyirouter.RouteInfo
import com.torlanix.nineyirouter.RouteMeta

/**
 * Builds [RouteMeta] instances for the known destinations, attaching each destination's arguments bundle.
 */
object NyRouteDestinations {

    /**
     * JvmStatic exposes the method as a static member to Java, and JvmOverloads adds a Java
     * overload without the defaulted isTakeDirect, so a Java call with only 42L as couponId gets
     * isTakeDirect false.
     */
    @JvmStatic
    @JvmOverloads
    fun shopCouponDetailActivityRoute(
        couponId: Long,
        isTakeDirect: Boolean = false,
    ): RouteMeta {
        // The resource id selects the destination while the Args class fixes the bundle contents,
        // so both must belong to the same screen.
        return NyRouter.build(R.string.routingShopCouponDetailActivity).withInfo {
            withArgs {
                ShopCouponDetailActivityArgs(couponId, isTakeDirect).toBundle()
            }
        }
    }

    /**
     * Without JvmOverloads the default of infoAction is invisible to Java, so Java callers must
     * pass it, null included.
     */
    @JvmStatic
    fun fragmentRoute(
        key: String,
        @IdRes contentId: Int,
        infoAction: (RouteInfo.() -> Unit)? = null,
    ): RouteMeta {
        return NyRouter.buildFragment(key, contentId).withInfo {
            // A null infoAction leaves the RouteInfo as NyRouter.buildFragment produced it; no
            // arguments bundle is attached here, so any arguments must come from the block.
            infoAction?.invoke(this)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun socialSignInRegisterFragmentRoute(verifyType: String): RouteMeta {
        return NyRouter.build(R.string.routingSocialSignInRegisterFragment).withInfo {
            withArgs {
                SocialSignInRegisterFragmentArgs(verifyType).toBundle()
            }
        }
    }

    /**
     * couponDetailRoute forwards here with its arguments unchanged.
     */
    @JvmStatic
    @JvmOverloads
    fun couponDetailActivityRoute(
        couponId: Long,
        slaveId: Long,
        from: String,
    ): RouteMeta {
        return NyRouter.build(R.string.routingCouponDetailActivity).withInfo {
            withArgs {
                CouponDetailActivityArgs(
                    couponId,
                    slaveId,
                    from
                ).toBundle()
            }
        }
    }

    /**
     * Both tabs are nullable but have no defaults, so callers pass null explicitly to leave a tab
     * unset.
     */
    @JvmStatic
    @JvmOverloads
    fun couponMainActivityRoute(mainTab: String?, subTab: String?): RouteMeta {
        return NyRouter.build(R.string.routingCouponMainActivity).withInfo {
            withArgs {
                CouponMainActivityArgs(mainTab, subTab).toBundle()
            }
        }
    }

    /**
     * Takes the same parameters as couponDetailActivityRoute but uses a different routing key and
     * Args class.
     */
    @JvmStatic
    @JvmOverloads
    fun couponProductActivityRoute(
        couponId: Long,
        slaveId: Long,
        from: String,
    ): RouteMeta {
        return NyRouter.build(R.string.routingCouponProductActivity).withInfo {
            withArgs {
                CouponProductActivityArgs(
                    couponId,
                    slaveId,
                    from
                ).toBundle()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun couponSelectStoreWebViewFragmentRoute(
        couponJsonStr: String,
        extraUrl: String?,
    ): RouteMeta {
        return NyRouter.build(R.string.routingCouponSelectStoreWebViewFragment).withInfo {
            withArgs {
                CouponSelectStoreWebViewFragmentArgs(couponJsonStr, extraUrl).toBundle()
            }
        }
    }

    /**
     * flags 0, requestCode -1 and extras null are defaults, but action follows them and has none,
     * so Kotlin callers that skip flags or requestCode must name it, as in
     * externalDestinationRoute(url, action = a). JvmOverloads drops defaulted parameters from the
     * end, so Java also gets (dataUrl, flags, requestCode, action), (dataUrl, flags, action) and
     * (dataUrl, action); the last gives flags 0 and requestCode -1.
     */
    @JvmStatic
    @JvmOverloads
    fun externalDestinationRoute(
        dataUrl: String,
        flags: Int = 0,
        requestCode: Int = -1,
        action: String,
        extras: Bundle? = null,
    ): RouteMeta {
        return NyRouter.build(R.string.routingExternalDestination).withInfo {
            withArgs {
                // The arguments are positional, so their order must match the
                // ExternalDestinationArgs constructor.
                ExternalDestinationArgs(
                    dataUrl,
                    flags,
                    requestCode,
                    action,
                    extras
                ).toBundle()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun forceResetPasswordFragmentRoute(
        countryCode: String,
        countryProfileId: Int,
        phoneNumber: String,
        shopId: Int,
    ): RouteMeta {
        return NyRouter.build(R.string.routingForceResetPasswordFragment).withInfo {
            withArgs {
                ForceResetPasswordFragmentArgs(
                    countryCode,
                    countryProfileId,
                    phoneNumber,
                    shopId
                ).toBundle()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun independentThirdPartyLoginWebFragmentRoute(extras: Bundle?): RouteMeta {
        return NyRouter.build(R.string.routingIndependentThirdPartyLoginWebFragment).withInfo {
            withArgs {
                IndependentThirdPartyLoginWebFragmentArgs(extras).toBundle()
            }
        }
    }

    /**
     * The two trailing defaults give Java an eight-argument overload with isOpenFlow false and
     * fragmentContainerId -1, and a nine-argument one that sets only isOpenFlow.
     */
    @JvmStatic
    @JvmOverloads
    fun loginChecksumFragmentRoute(
        countryCode: String?,
        aliasCode: String?,
        countryProfileId: Int,
        phoneNumber: String?,
        verifyType: String,
        fromResetFlow: Boolean,
        isSmsOutOfLimit: Boolean,
        token: String?,
        isOpenFlow: Boolean = false,
        fragmentContainerId: Int = -1,
    ): RouteMeta {
        return NyRouter.build(R.string.routingLoginChecksumFragment).withInfo {
            withArgs {
                // Several neighbouring Boolean and nullable String parameters share a type, so
                // swapping two of them here still compiles but hands the values to the wrong
                // constructor parameters.
                LoginChecksumFragmentArgs(
                    countryCode,
                    aliasCode,
                    countryProfileId,
                    phoneNumber,
                    verifyType,
                    fromResetFlow,
                    isSmsOutOfLimit,
                    token,
                    isOpenFlow,
                    fragmentContainerId
                ).toBundle()
            }
        }
    }

    /**
     * Every parameter has a default, so Java also gets a no-argument overload. toLogin and
     * loginRoute rely on that form, which leaves every nullable field null and clearTopAfterLogin
     * false.
     */
    @JvmStatic
    @JvmOverloads
    fun loginMainActivityRoute(
        afterfDestination: RouteMeta? = null,
        realFragmentName: String? = null,
        realScheme: String? = null,
        realArguments: Bundle? = null,
        authToken: String? = null,
        redirectUrl: String? = null,
        clearTopAfterLogin: Boolean = false,
    ): RouteMeta {
        return NyRouter.build(R.string.routingLoginMainActivity).withInfo {
            withArgs {
                // A whole RouteMeta can be handed in as afterfDestination alongside the other
                // optional values; how it is stored is decided by LoginMainActivityArgs.toBundle.
                LoginMainActivityArgs(
                    afterfDestination,
                    realFragmentName,
                    realScheme,
                    realArguments,
                    authToken,
                    redirectUrl,
                    clearTopAfterLogin
                ).toBundle()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun loginPasswordFragmentRoute(
        countryCode: String,
        aliasCode: String,
        countryProfileId: Int,
        phoneNumber: String,
    ): RouteMeta {
        return NyRouter.build(R.string.routingLoginPasswordFragment).withInfo {
            withArgs {
                LoginPasswordFragmentArgs(
                    countryCode,
                    aliasCode,
                    countryProfileId,
                    phoneNumber
                ).toBundle()
            }
        }
    }

    /**
     * isOpenFlow and isBindPhoneFlow default to false, and JvmOverloads gives Java four-, five-
     * and six-argument forms.
     */
    @JvmStatic
    @JvmOverloads
    fun loginRegisterFragmentRoute(
        countryCode: String,
        countryProfileId: Int,
        phoneNumber: String,
        fromResetFlow: Boolean,
        isOpenFlow: Boolean = false,
        isBindPhoneFlow: Boolean = false,
    ): RouteMeta {
        return NyRouter.build(R.string.routingLoginRegisterFragment).withInfo {
            withArgs {
                LoginRegisterFragmentArgs(
                    countryCode,
                    countryProfileId,
                    phoneNumber,
                    fromResetFlow,
                    isOpenFlow,
                    isBindPhoneFlow
                ).toBundle()
            }
        }
    }

    /**
     * A null token is passed through unchanged to LoginThirdPartyPhoneVerifyFragmentArgs.
     */
    @JvmStatic
    @JvmOverloads
    fun loginThirdPartyPhoneVerifyFragmentRoute(token: String?): RouteMeta {
        return NyRouter.build(R.string.routingLoginThirdPartyPhoneVerifyFragment).withInfo {
            withArgs {
                LoginThirdPartyPhoneVerifyFragmentArgs(token).toBundle()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun loginThirdPartyReadyWebFragmentRoute(extraUrl: String?): RouteMeta {
        return NyRouter.build(R.string.routingLoginThirdPartyReadyWebFragment).withInfo {
            withArgs {
                LoginThirdPartyReadyWebFragmentArgs(extraUrl).toBundle()
            }
        }
    }

    /** The login page with no page to return to (the force-login prompt opens it). */
    @JvmStatic
    fun toLogin(): RouteMeta = loginMainActivityRoute()

    /** The login page with no route to open afterwards (as [toLogin]). */
    fun loginRoute(): RouteMeta = toLogin()

    /** The coupon detail of [couponId] ([slaveId] 0 for the coupon itself), opened from [from]. */
    fun couponDetailRoute(couponId: Long, slaveId: Long, from: String): RouteMeta =
        couponDetailActivityRoute(couponId, slaveId, from)

    /**
     * The password step after a phone was bound to the member ([isBindPhoneAndSetPassword]) of [countryCode]
     * [phoneNumber] (country profile [countryId]).
     */
    @JvmStatic
    fun setPasswordRoute(
        countryCode: String,
        countryId: Int,
        phoneNumber: String,
        isBindPhone: Boolean,
        isOpenFlow: Boolean,
        isBindPhoneAndSetPassword: Boolean,
    ): RouteMeta = NyRouter.build(com.torlanix.R.string.routingLoginSetPasswordFragment).withInfo {
        // This route's string id is resolved against com.torlanix.R, not the imported
        // com.torlanix.nineyirouter.R that every other factory here uses.
        withArgs {
            // countryId fills the constructor's second position, and the three Booleans follow in
            // parameter order, so reordering them silently changes which flag is set.
            LoginSetPasswordFragmentArgs(countryCode, countryId, phoneNumber, isBindPhone, isOpenFlow, isBindPhoneAndSetPassword).toBundle()
        }
    }

    /** The object itself, as Kotlin callers that expect an instance name it. */
    val instance: NyRouteDestinations get() = this
}
