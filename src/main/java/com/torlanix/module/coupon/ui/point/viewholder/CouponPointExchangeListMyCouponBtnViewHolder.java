/*
 * Binds the "more coupons" button of a coupon list row. The constructor finds
 * my_coupon_more_button once and applies the shared CmsColor text-button colour, so later binding
 * code can use the public field directly.
 */
package com.torlanix.module.coupon.ui.point.viewholder;

import android.view.View;
import android.widget.TextView;

import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.module.coupon.R;
import com.torlanix.module.coupon.ui.list.viewholder.CouponListItemViewHolder;

public class CouponPointExchangeListMyCouponBtnViewHolder extends CouponListItemViewHolder {
    public TextView myCouponMoreButton;

    public CouponPointExchangeListMyCouponBtnViewHolder(View itemView) {
        super(itemView);

        this.myCouponMoreButton = itemView.findViewById(R.id.my_coupon_more_button);
        CmsColor.getInstance().setTextButtonColor(myCouponMoreButton);
    }

}
