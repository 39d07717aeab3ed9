/*
 * Represents the schema enum WorkFilterType with schema strings in rawValue; type and knownEntries
 * list the three real values, and safeValueOf falls back to UNKNOWN__ for any other string.
 */
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.EnumType

enum class WorkFilterType(val rawValue: String) {
  Single("Single"),
  Double("Double"),
  Range("Range"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
        "WorkFilterType",
        listOf("Single", "Double", "Range")
    )

    val knownEntries: List<WorkFilterType>
      get() = listOf(Single, Double, Range)

    @Deprecated(
        message = "Use knownEntries instead",
        replaceWith = ReplaceWith("this.knownEntries")
    )
    fun knownValues(): Array<WorkFilterType> = knownEntries.toTypedArray()

    /**
     * An empty string matches no entry and returns UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): WorkFilterType = entries.find { it.rawValue == rawValue }
        ?: UNKNOWN__
  }
}
