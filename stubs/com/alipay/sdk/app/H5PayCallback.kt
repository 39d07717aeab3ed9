// Stand-in for the Alipay SDK (closed payment SDK): the callback of an intercepted H5 payment.
package com.alipay.sdk.app

import com.alipay.sdk.util.H5PayResultModel

interface H5PayCallback {
    fun onPayResult(result: H5PayResultModel)
}
