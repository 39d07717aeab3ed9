package com.torlanix.data.model.ecoupon;

/** The answer to collecting a coupon. */
public class MemberCouponSetupReturnData {
    private final String message;

    public MemberCouponSetupReturnData(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
