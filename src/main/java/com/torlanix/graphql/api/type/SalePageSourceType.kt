/*
 * Represents the schema enum SalePageSourceType with schema strings in rawValue; type and
 * knownEntries give the three real values, while UNKNOWN__ catches any string safeValueOf cannot
 * match.
 */
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.EnumType

enum class SalePageSourceType(val rawValue: String) {
  AndroidApp("AndroidApp"),
  iOSApp("iOSApp"),
  Web("Web"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
        "SalePageSourceType",
        listOf("AndroidApp", "iOSApp", "Web")
    )

    val knownEntries: List<SalePageSourceType>
      get() = listOf(AndroidApp, iOSApp, Web)

    @Deprecated(
        message = "Use knownEntries instead",
        replaceWith = ReplaceWith("this.knownEntries")
    )
    fun knownValues(): Array<SalePageSourceType> = knownEntries.toTypedArray()

    /**
     * The lookup is case-sensitive, so "web" resolves to UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): SalePageSourceType = entries.find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
