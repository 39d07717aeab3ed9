package com.torlanix.base.utils

object EnumUtils {
    /** The constant of [values] named [name]; the first constant for a name none has. */
    @JvmStatic
    fun <T : Enum<T>> fromName(name: String?, values: Array<T>): T = values.firstOrNull { it.name == name } ?: values[0]
}
