package com.torlanix.base.agatha

/** How the checkout learnt of a purchase, as the purchase log records it. */
enum class AgathaGaPurchasePattern(val value: String) {
    TradesOrderCodeCookie("TradesOrderCodeCookie"),
    JsInterfaceStart("JsInterfaceStart"),
    JsInterface("JsInterface"),
}
