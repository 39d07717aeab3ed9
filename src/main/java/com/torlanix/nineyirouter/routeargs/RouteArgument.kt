/*
 * Describes one route argument (raw type, package, nullability, optional default and name) and
 * writes it into a Bundle. The constructor resolves the RouteArgType and rejects impossible
 * combinations up front. addToBundle then picks a value and lets the resolved type parse and store
 * it. The class is Parcelable through kotlinx.parcelize.
 */
package com.torlanix.nineyirouter.routeargs

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal class RouteArgument(
    private val rawType: String?,
    private val packageName: String?,
    val isNullable: Boolean,
    private val defaultValue: String?,
    val isDefaultValuePresent: Boolean,
    private val name: String
) : Parcelable {

    /**
     * Nullability must be allowed by the resolved type. For example, a type whose
     * isNullableAllowed() is false, declared with isNullable = true, fails here.
     */
    init {
        val argType = resolveType()
        if (!argType.isNullableAllowed() && isNullable) {
            throw IllegalArgumentException(
                argType.getName() +
                        " does not allow null value"
            )
        }

        // A declared default of null (or the "@null" marker) is accepted only for nullable arguments.
        if (!isNullable && isDefaultValuePresent && getDefaultValue() == null) {
            throw IllegalArgumentException(
                "Argument type ${argType.getName()} " +
                        "has null value but is not nullable"
            )
        }
    }

    // "@null" marks an explicit null default value
    fun getDefaultValue(): String? {
        return if (defaultValue == "@null") {
            null
        } else {
            defaultValue
        }
    }

    fun getArgName(): String {
        return name
    }

    fun resolveType() = RouteArgType.fromArgType(rawType, packageName)

    fun addToBundle(bundle: Bundle, extraValue: String? = null) {
        // An explicit extraValue always wins. The default is used only when one is declared, so a
        // "@null" default with no extra gives value = null.
        val value = extraValue
            ?: if (isDefaultValuePresent) getDefaultValue() else null
        // The type is resolved again on every call rather than cached. A null result from
        // parseAndPut is handled the same way as having no value.
        val parsedValue = value?.let { resolveType().parseAndPut(bundle, name, it) }

        // Null is stored only when both the argument and its type permit it. Otherwise the
        // argument counts as required and missing, and an exception is thrown.
        if (parsedValue == null) {
            if (isNullable && resolveType().isNullableAllowed()) {
                resolveType().putNull(bundle, name)
            } else {
                throw IllegalArgumentException("$name is required")
            }
        }
    }
}
