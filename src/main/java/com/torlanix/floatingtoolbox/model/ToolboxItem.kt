package com.torlanix.floatingtoolbox.model

/** A button of the floating toolbox: what it is, its label (custom items), the link it opens and its icon. */
data class ToolboxItem(val type: ToolboxItemType, val name: String?, val url: String, val iconUrl: String?)

/** The kinds of toolbox buttons; [value] is the server's name of the kind (and the analytics key). */
enum class ToolboxItemType(val value: String) {
    INSTAGRAM("Instagram"),
    LINE("Line"),
    FACEBOOK("Facebook"),
    FB_MESSENGER("Messenger"),
    COUPON("Coupon"),
    STORE_INFO("StoreInfo"),
    FUNCTION("Function"),
    OMNICHAT("Omnichat"),
    _91APP_CHAT("ShopChat"),
    ZENDESK("Zendesk"),
    CUSTOM("Custom"),
    UNKNOWN("Unknown");

    companion object {
        fun from(value: String?): ToolboxItemType = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
