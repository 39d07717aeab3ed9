/*
 * Adapts the Alipay SDK's H5 payment callback to the shopping-cart payment service, forwarding
 * each result with the order info given at construction.
 */
package app.payment.alipay;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.util.H5PayResultModel;
import com.torlanix.module.shoppingcart.payment.AliPayService;

public final class AliPayH5Callback implements H5PayCallback {

    /**
     * Never reassigned, so every result this instance reports is tied to the same order.
     */
    public final String orderInfo;
    public final AliPayService aliPayService;

    public AliPayH5Callback(String orderInfo, AliPayService aliPayService) {
        this.orderInfo = orderInfo;
        this.aliPayService = aliPayService;
    }

    /** The payment of {@link #orderInfo} is over: the service hears its result. */
    @Override
    public void onPayResult(H5PayResultModel result) {
        aliPayService.onPayResult(orderInfo, result);
    }
}
