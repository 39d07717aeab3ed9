package com.torlanix.base.helper

import android.content.Context
import com.torlanix.R
import java.time.Duration
import java.time.Instant

/** When a promotion runs, from its end and begin times (ISO-8601; both taken end first). */
object PromoteHelper {
    private fun parse(time: String): Instant? = runCatching { Instant.parse(time) }.getOrNull()

    fun isOngoing(endAt: String, beginAt: String): Boolean {
        val now = Instant.now()
        return parse(beginAt)?.isAfter(now) == false && parse(endAt)?.isBefore(now) == false
    }

    fun isUpcoming(endAt: String, beginAt: String): Boolean = parse(beginAt)?.isAfter(Instant.now()) == true && parse(endAt) != null

    /** An ongoing promotion of at most a day (a flash sale): the list shows it in its special colours. */
    fun isSpecialPeriod(endAt: String, beginAt: String): Boolean {
        val begin = parse(beginAt) ?: return false
        val end = parse(endAt) ?: return false
        return isOngoing(endAt, beginAt) && Duration.between(begin, end) <= Duration.ofDays(1)
    }

    /** A gift promotion: the cart shows its gifts (the gift list) instead of a promotion row. */
    @JvmStatic
    fun isHiddenPromotion(conditionTypeDef: String, discountTypeDef: String): Boolean = discountTypeDef == "FreeGift"

    /** Buy N items, get a price off. */
    @JvmStatic
    fun isTotalQtyDiscountPrice(conditionTypeDef: String, discountTypeDef: String) = conditionTypeDef == "TotalQty" && discountTypeDef == "DiscountPrice"

    /** Buy N items, get a rate off. */
    @JvmStatic
    fun isTotalQtyDiscountRate(conditionTypeDef: String, discountTypeDef: String) = conditionTypeDef == "TotalQty" && discountTypeDef == "DiscountRate"

    /** Spend an amount, get a price off. */
    @JvmStatic
    fun isTotalPriceDiscountPrice(conditionTypeDef: String, discountTypeDef: String) = conditionTypeDef == "TotalPrice" && discountTypeDef == "DiscountPrice"

    /** Spend an amount, get a rate off. */
    @JvmStatic
    fun isTotalPriceDiscountRate(conditionTypeDef: String, discountTypeDef: String) = conditionTypeDef == "TotalPrice" && discountTypeDef == "DiscountRate"

    /** How a promotion names the members of tier [cardName] ("Gold members"). */
    fun getMemberTierName(context: Context, cardName: String): String = context.getString(R.string.member_tier_name, cardName)
}
