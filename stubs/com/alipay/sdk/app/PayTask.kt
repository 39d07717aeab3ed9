// Stand-in for the Alipay SDK (closed payment SDK): PayTask pays an intercepted H5 payment page. The stand-in
// pays at once ("9000", paid) and answers, on a worker thread as the SDK does, with the page's return_url.
package com.alipay.sdk.app

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.alipay.sdk.util.H5PayResultModel

class PayTask(private val activity: Activity) {
    /** False (not taken) for a URL that is no Alipay H5 payment (no out_trade_no). */
    fun payInterceptorWithUrl(url: String, isShowPayLoading: Boolean, callback: H5PayCallback): Boolean {
        val uri = Uri.parse(url)
        val tradeNo = uri.getQueryParameter("out_trade_no") ?: return false
        Log.d("Alipay", "paying $tradeNo for ${activity.javaClass.simpleName}")
        Thread { callback.onPayResult(H5PayResultModel("9000", uri.getQueryParameter("return_url").orEmpty())) }.start()
        return true
    }
}
