/*
 * Describes one route entry with a fixed key, one interceptor name and an empty argument class,
 * all returned as constants.
 */
package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.LoginInterceptor
import com.torlanix.base.router.args.MemberZoneFragmentEntryV3
import com.torlanix.nineyirouter.routeargs.RouteEmptyArgs
import kotlin.reflect.KClass

object MemberZoneFragmentEntryV3Obj : MemberZoneFragmentEntryV3 {
    /**
     * The key string equals the implemented interface's fully qualified name.
     */
    override val key: String
        get() = "com.torlanix.base.router.args.MemberZoneFragmentEntryV3"

    /**
     * Builds a new one-item list on each call, holding the interceptor's JVM class name.
     */
    override fun getInterceptorClassNames(): List<String> = mutableListOf(LoginInterceptor::class.java.name)

    override fun getArgsClass(): KClass<*> = RouteEmptyArgs::class
}
