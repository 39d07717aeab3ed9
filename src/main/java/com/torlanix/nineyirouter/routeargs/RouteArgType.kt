package com.torlanix.nineyirouter.routeargs

import android.os.Bundle

/** The types an argument of the route table (`<argument type=...>`) can have, and how a link's text becomes one. */
internal enum class RouteArgType(private val typeName: String, private val nullableAllowed: Boolean) {
    IntType("integer", false) {
        override fun parse(value: String): Any? = value.toIntOrNull()
        override fun put(bundle: Bundle, key: String, value: Any) = bundle.putInt(key, value as Int)
    },
    LongType("long", false) {
        override fun parse(value: String): Any? = value.toLongOrNull()
        override fun put(bundle: Bundle, key: String, value: Any) = bundle.putLong(key, value as Long)
    },
    BoolType("boolean", false) {
        override fun parse(value: String): Any? = value.toBooleanStrictOrNull()
        override fun put(bundle: Bundle, key: String, value: Any) = bundle.putBoolean(key, value as Boolean)
    },
    StringType("string", true) {
        override fun parse(value: String): Any? = value
        override fun put(bundle: Bundle, key: String, value: Any) = bundle.putString(key, value as String)
    };

    protected abstract fun parse(value: String): Any?

    protected abstract fun put(bundle: Bundle, key: String, value: Any)

    fun isNullableAllowed() = nullableAllowed

    fun getName() = typeName

    /** Puts [value] parsed as this type under [key]; null (and nothing put) when the text is no such value. */
    fun parseAndPut(bundle: Bundle, key: String, value: String): Any? = parse(value)?.also { put(bundle, key, it) }

    fun putNull(bundle: Bundle, key: String) = bundle.putString(key, null)

    companion object {
        /** The type named [rawType] (no type: string); [packageName] qualifies no type here, since all are built in. */
        fun fromArgType(rawType: String?, packageName: String?): RouteArgType =
            entries.firstOrNull { it.typeName == (rawType ?: "string") }
                ?: throw IllegalArgumentException("unknown argument type $rawType in ${packageName.orEmpty()}")
    }
}
