package com.torlanix.memberzone.v2.virtualproduct

import android.content.Context
import com.torlanix.R

/** The kinds of virtual products (delivered without shipping). */
enum class VirtualProductType {
    ETicket, GiftCard;

    companion object {
        fun from(value: String?): VirtualProductType? = entries.firstOrNull { it.name == value }
    }
}

/** The product page's tag of this kind. */
fun VirtualProductType.getTagText(context: Context): String? = when (this) {
    VirtualProductType.ETicket -> context.getString(R.string.product_tag_e_ticket)
    VirtualProductType.GiftCard -> context.getString(R.string.product_tag_gift_card)
}
