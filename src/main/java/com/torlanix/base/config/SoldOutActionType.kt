package com.torlanix.base.config

/** What a sold-out sale page offers (its soldOutActionType): a back-in-stock alert, a restock notice, or nothing. */
enum class SoldOutActionType(val value: String) {
    BACK_IN_STOCK_ALERT("BackInStockAlert"), NO_RESTOCK("NoRestock"), RESTOCK("Restock")
}
