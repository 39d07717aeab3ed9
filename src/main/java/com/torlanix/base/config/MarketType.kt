package com.torlanix.base.config

/** The market (country) a shop sells in, from its app config's market code. */
enum class MarketType(val code: String) {
    Tw("TW"), Hk("HK"), My("MY"), Unknown("");

    companion object {
        /** The market of [code] (case-insensitive), [Unknown] for any other code. */
        fun from(code: String): MarketType = entries.firstOrNull { it.code.equals(code, ignoreCase = true) } ?: Unknown
    }
}
