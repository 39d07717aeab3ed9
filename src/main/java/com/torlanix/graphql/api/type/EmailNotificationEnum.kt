/*
 * Represents the schema enum EmailNotificationEnum, storing each schema string in rawValue; type
 * and knownEntries hold the seven real values without UNKNOWN__, which safeValueOf returns for any
 * string no constant carries.
 */
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.EnumType

enum class EmailNotificationEnum(val rawValue: String) {
  CustomerServerReply("CustomerServerReply"),
  ECouponExpire("ECouponExpire"),
  EDM("EDM"),
  EdmSMS("EdmSMS"),
  PriceReduction("PriceReduction"),
  SystemSMS("SystemSMS"),
  TradesOrder("TradesOrder"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
        "EmailNotificationEnum",
        listOf("CustomerServerReply", "ECouponExpire", "EDM", "EdmSMS",
            "PriceReduction", "SystemSMS", "TradesOrder")
    )

    /**
     * This is a getter, so each read builds a new list.
     */
    val knownEntries: List<EmailNotificationEnum>
      get() = listOf(CustomerServerReply, ECouponExpire, EDM, EdmSMS, PriceReduction, SystemSMS,
          TradesOrder)

    @Deprecated(
        message = "Use knownEntries instead",
        replaceWith = ReplaceWith("this.knownEntries")
    )
    fun knownValues(): Array<EmailNotificationEnum> = knownEntries.toTypedArray()

    /**
     * The search is linear over all constants, and case must match exactly.
     */
    fun safeValueOf(rawValue: String): EmailNotificationEnum = entries.find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
