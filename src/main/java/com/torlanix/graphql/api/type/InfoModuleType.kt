/*
 * Represents the schema enum InfoModuleType with its schema strings in rawValue; type and
 * knownEntries list the three real values, and safeValueOf returns UNKNOWN__ for unmatched input.
 */
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.EnumType

enum class InfoModuleType(val rawValue: String) {
  Video("Video"),
  Album("Album"),
  Article("Article"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
        "InfoModuleType",
        listOf("Video", "Album", "Article")
    )

    val knownEntries: List<InfoModuleType>
      get() = listOf(Video, Album, Article)

    @Deprecated(
        message = "Use knownEntries instead",
        replaceWith = ReplaceWith("this.knownEntries")
    )
    fun knownValues(): Array<InfoModuleType> = knownEntries.toTypedArray()

    /**
     * For example, "video" matches nothing and yields UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): InfoModuleType = entries.find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
