package com.torlanix.web.jsInterface

/** What the checkout page's scripts call on the app (as "android"). */
interface PaymentJsInterface {
    /** The page's pay button: [payProcessDataStr] is the payment's data (JSON), [paymentType] e.g. "AliPay". */
    fun onClickPaymentButton(payProcessDataStr: String, paymentType: String)

    /** The page tells of a finished purchase. */
    fun sendPurchaseEvent(transactionId: String)
}
