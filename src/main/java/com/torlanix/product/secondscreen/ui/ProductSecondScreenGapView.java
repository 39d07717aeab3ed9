/*
 * A FrameLayout that inflates the second-screen gap layout into itself, paints a fixed background
 * color and shows or hides its label from the npgShowText XML attribute.
 */
package com.torlanix.product.secondscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torlanix.R;

public class ProductSecondScreenGapView extends FrameLayout {

    public ConstraintLayout labelLayout;

    /**
     * Default used when the attribute is absent or no attrs are given; the styled read below falls
     * back to this value.
     */
    public boolean showText = true;

    public ProductSecondScreenGapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_product_second_screen_gap, this, true);
        labelLayout = findViewById(R.id.layout_second_gap_label);

        setBackgroundColor(context.getResources().getColor(com.torlanix.module.base.R.color.cms_color_white));

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NyProductGapView);
            showText = typedArray.getBoolean(R.styleable.NyProductGapView_npgShowText, showText);
            typedArray.recycle();
        }

        if (showText) {
            showLabel();
        } else {
            hideLabel();
        }
    }

    public void showLabel() {
        labelLayout.setVisibility(VISIBLE);
    }

    public void hideLabel() {
        // INVISIBLE rather than GONE, so the gap keeps the label's space and its height does not
        // change when the text is hidden.
        labelLayout.setVisibility(INVISIBLE);
    }
}
