/*
 * Represents the schema enum AppPushNotificationEnum with each constant's schema string in
 * rawValue; type gives Apollo the schema name and the nine known values, and safeValueOf turns
 * incoming strings into constants, falling back to UNKNOWN__ for anything unmatched.
 */
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.EnumType

enum class AppPushNotificationEnum(val rawValue: String) {
  Activity("Activity"),
  Shipping("Shipping"),
  ShippingArrived("ShippingArrived"),
  ReturnGoodsFinish("ReturnGoodsFinish"),
  RefundFinish("RefundFinish"),
  CustomerService("CustomerService"),
  TraceList("TraceList"),
  TradesOrder("TradesOrder"),
  ECoupon("ECoupon"),
  /**
   * UNKNOWN__ is absent from type and knownEntries, which list only the nine real values.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
        "AppPushNotificationEnum",
        listOf("Activity", "Shipping", "ShippingArrived", "ReturnGoodsFinish",
            "RefundFinish", "CustomerService", "TraceList", "TradesOrder", "ECoupon")
    )

    val knownEntries: List<AppPushNotificationEnum>
      get() = listOf(Activity, Shipping, ShippingArrived, ReturnGoodsFinish, RefundFinish,
          CustomerService, TraceList, TradesOrder, ECoupon)

    @Deprecated(
        message = "Use knownEntries instead",
        replaceWith = ReplaceWith("this.knownEntries")
    )
    fun knownValues(): Array<AppPushNotificationEnum> = knownEntries.toTypedArray()

    /**
     * The match is exact and case-sensitive, so "shipping" gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): AppPushNotificationEnum =
        entries.find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
