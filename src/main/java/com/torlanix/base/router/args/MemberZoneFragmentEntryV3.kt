package com.torlanix.base.router.args

import kotlin.reflect.KClass

/** The route entry of the member zone: its route key, the interceptors it runs and its argument class. */
interface MemberZoneFragmentEntryV3 {
    val key: String

    fun getInterceptorClassNames(): List<String>

    fun getArgsClass(): KClass<*>
}
