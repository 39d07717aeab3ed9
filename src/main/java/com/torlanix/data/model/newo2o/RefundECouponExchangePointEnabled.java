package com.torlanix.data.model.newo2o;

/** Whether the shop lets members refund a coupon they exchanged for points. */
public class RefundECouponExchangePointEnabled {
    public Boolean Enable;

    public Boolean getEnable() {
        return Enable;
    }
}
