/*
 * Fills a vertical list with one inflated row per gift and styles each row's title by its
 * remaining stock. Each call to setupGiftView removes the old rows first, so repeated calls
 * replace the list instead of adding to it. Zero stock tints the title and gift text in the
 * sold-out color and prefixes a sold-out label. Stock below ten prefixes a formatted quantity
 * label. Any other stock shows the plain title.
 */
package com.torlanix.module.shoppingcart.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanix.data.model.shoppingcart.v4.SalePageGiftList;
import com.torlanix.module.shoppingcart.R;
import com.torlanix.theme.AppCompatTintUtil;

import java.util.List;

public class ShoppingCartSalePageGiftViewV2 extends LinearLayout {

    public ShoppingCartSalePageGiftViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVerticalOrientation();
    }

    public final void initVerticalOrientation() {
        this.setOrientation(VERTICAL);
    }

    @SuppressLint("SetTextI18n")
    public void setupGiftView(List<SalePageGiftList> salePageGiftLists) {
        // Without this, calling again on refresh would duplicate every gift row.
        this.removeAllViews();

        for (SalePageGiftList giftList : salePageGiftLists) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with no parent, so the layout's own root layout params are ignored and
            // addView supplies default ones.
            View giftView = inflater.inflate(R.layout.shoppingcart_gift_view_layout, null);
            TextView titleTextView = giftView.findViewById(R.id.item_gift_title);
            TextView giftTextView = giftView.findViewById(R.id.shopping_cart_gift_text);
            // Only this branch tints the gift text view; since every row is freshly inflated, the
            // other branches leave it at the layout's default color.
            if (giftList.getSellingQty() == 0) {
                AppCompatTintUtil.tintTextColor(titleTextView,
                        giftView.getContext().getResources().getColor(com.torlanix.R.color.shoppingcart_gift_sold_out));
                AppCompatTintUtil.tintTextColor(giftTextView,
                        giftView.getContext().getResources().getColor(com.torlanix.R.color.shoppingcart_gift_sold_out));
                titleTextView.setText(TextUtils.concat(giftView.getContext().getString(R.string.shoppingcart_gift_sold_out),
                        giftList.getTitle()));
            } else if (giftList.getSellingQty() < 10) {
                AppCompatTintUtil.tintTextColor(titleTextView,
                        giftView.getContext().getResources().getColor(com.torlanix.R.color.shoppingcart_gift_title));
                String sellingQtyText = getContext().getString(R.string.shoppingcart_gift_selling_qty,
                        String.valueOf(giftList.getSellingQty()));
                titleTextView.setText(sellingQtyText + giftList.getTitle());
            } else {
                AppCompatTintUtil.tintTextColor(titleTextView,
                        giftView.getContext().getResources().getColor(com.torlanix.R.color.shoppingcart_gift_title));
                titleTextView.setText(giftList.getTitle());
            }
            this.addView(giftView);
        }
    }
}
