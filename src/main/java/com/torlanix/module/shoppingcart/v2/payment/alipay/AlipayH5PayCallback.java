package com.torlanix.module.shoppingcart.v2.payment.alipay;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.util.H5PayResultModel;

import kotlin.jvm.functions.Function2;

/**
 * Wraps a raw Kotlin Function2, so its argument types are not checked at compile time.
 */
public final class AlipayH5PayCallback implements H5PayCallback {
    public final Function2 callback;

    public AlipayH5PayCallback(Function2 callback) {
        this.callback = callback;
    }

    /** Passes the result code and the return page on to {@link #callback}. */
    @SuppressWarnings("unchecked")
    @Override
    public void onPayResult(H5PayResultModel result) {
        callback.invoke(result.getResultCode(), result.getReturnUrl());
    }
}
