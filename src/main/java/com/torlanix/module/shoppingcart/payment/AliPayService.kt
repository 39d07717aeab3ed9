package com.torlanix.module.shoppingcart.payment

import android.app.Activity
import app.payment.alipay.AliPayH5Callback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.torlanix.module.shoppingcart.v2.payment.alipay.AlipayH5PayCallback

/** Pays an order's Alipay H5 payment page in [activity]; [resultCallback] hears the result code and return page. */
class AliPayService(private val activity: Activity, private val resultCallback: AlipayH5PayCallback) {
    /** Pays [orderInfo] (the H5 payment page); false when it is no Alipay payment. */
    fun pay(orderInfo: String): Boolean = PayTask(activity).payInterceptorWithUrl(orderInfo, true, AliPayH5Callback(orderInfo, this))

    /** The SDK's answer for [orderInfo], on the SDK's thread. */
    fun onPayResult(orderInfo: String, result: H5PayResultModel) = resultCallback.onPayResult(result)
}
