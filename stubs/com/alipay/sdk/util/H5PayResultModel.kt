// Stand-in for the Alipay SDK (closed payment SDK): the result of an H5 payment ("9000" paid) and its return page.
package com.alipay.sdk.util

class H5PayResultModel(private val resultCode: String, private val returnUrl: String) {
    fun getResultCode(): String = resultCode

    fun getReturnUrl(): String = returnUrl
}
