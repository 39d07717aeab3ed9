/*
 * A FrameLayout holding one TextView from layout_product_small_tag_textview, padded 4 dp on each
 * side and given the CmsColor tag text color when built; the two setText overloads pass text or a
 * string resource straight to it.
 */
package com.torlanix.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.torlanix.R;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.utils.ui.UiUtils;

public class ProductSmallTagView extends FrameLayout {

    public TextView tagText;

    public ProductSmallTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        // With a non-null root and no attach flag, inflate attaches the layout to this view and
        // returns this view, so the lookup below searches inside it.
        View view = LayoutInflater.from(
                context
        ).inflate(
                R.layout.layout_product_small_tag_textview,
                this
        );

        tagText = view.findViewById(R.id.layout_product_small_tag_textview_textview);
        tagText.setPadding(
                UiUtils.dpToPx(4.0F, context.getResources().getDisplayMetrics()),
                UiUtils.dpToPx(4.0F, context.getResources().getDisplayMetrics()),
                UiUtils.dpToPx(4.0F, context.getResources().getDisplayMetrics()),
                UiUtils.dpToPx(4.0F, context.getResources().getDisplayMetrics()));
        tagText.setTextColor(CmsColor.getInstance().getTagTextColor());

    }


    public void setText(CharSequence text) {
        tagText.setText(text);
    }

    public void setText(@StringRes int id) {
        tagText.setText(id);
    }
}
