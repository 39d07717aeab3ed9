package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.EnumType

/** How a sale page's price shows: the price, points, or points plus a price. */
enum class PriceDisplayType(val rawValue: String) {
  Normal("Normal"),
  Points("Points"),
  PointsPlusPrice("PointsPlusPrice"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("PriceDisplayType", listOf("Normal", "Points", "PointsPlusPrice"))

    /**
     * Unmatched raw values resolve to UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PriceDisplayType = entries.find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
