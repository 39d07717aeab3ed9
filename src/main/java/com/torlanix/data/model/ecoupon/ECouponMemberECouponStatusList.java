package com.torlanix.data.model.ecoupon;

/** The member's side of a coupon: collected, used, exchanged for points (and where), and the member's points. */
public class ECouponMemberECouponStatusList {
    public boolean IsLogin;
    public boolean IsCollected;
    public boolean IsUsed;
    public long SlaveId;
    /** The point exchange of this coupon, 0 when none. */
    public long ExchangeRecordId;
    public Integer ExchangeLocationId;
    public boolean HasNormalCoupon;
    public int MemberPoints;
}
