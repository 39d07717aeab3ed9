/*
 * An ImageView that crops its image to fill and sizes itself to a 16:9 box from the width it is
 * offered.
 */
package com.torlanix.product.secondscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class YoutubeThumbnailImageView extends ImageView {

    public YoutubeThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCenterCropScale();
    }

    public final void applyCenterCropScale() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float horizontalPaddings = (float) (getPaddingLeft() + getPaddingRight());

        // The height spec is ignored and super.onMeasure is not called; for a width of 1080 with
        // 16 + 16 padding, width is 1048 and integer division gives height 589.
        int resizeWidth = Math.round(View.MeasureSpec.getSize(widthMeasureSpec) - horizontalPaddings);

        setMeasuredDimension(
                resizeWidth,
                // Height == Width * 9 / 16
                resizeWidth * 9 / 16
        );
    }
}
