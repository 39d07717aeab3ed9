package com.torlanix.data.model.ecoupon;

/** A coupon as the shop defines it: what it gives, when it can be collected, and what it costs in points. */
public class ECouponDetail {
    public long Id;
    public String Title;
    public String Description;
    /** "ECoupon" (a discount), "Shipping" (a shipping fee discount) or "Gift". */
    public String TypeDef;
    /** "Normal" (the whole shop) or "SalePage" (one sale page). */
    public String DiscountTypeDef;
    public boolean IsOnline;
    public int SalePageId;
    /** Points a member pays for it; 0 for a coupon to collect. */
    public int ExchangePoint;
    public int RemainingQty;
    /** Collection window, epoch milliseconds. */
    public long StartDateTime;
    public long EndDateTime;
    /** "FirstDownload" for a new install's gift, else "General". */
    public String ActType;
    /** How a store checks it ("App", "POSScan"); null for a coupon used online only. */
    public String VerificationType;

    public String getDiscountTypeDef() {
        return DiscountTypeDef;
    }
}
