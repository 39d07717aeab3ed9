package app.payment.alipay;

import com.alipay.sdk.app.H5PayCallback;
import com.torlanix.module.shoppingcart.payment.AliPayService;

/**
 * Holds the order string and service for use when the H5 payment reports back.
 */
public final class AliPayH5Callback implements H5PayCallback {

    public final String orderInfo;
    public final AliPayService aliPayService;

    /**
     * Neither argument is checked, so a null is stored as given.
     */
    public AliPayH5Callback(String orderInfo, AliPayService aliPayService) {
        this.orderInfo = orderInfo;
        this.aliPayService = aliPayService;
    }
}
