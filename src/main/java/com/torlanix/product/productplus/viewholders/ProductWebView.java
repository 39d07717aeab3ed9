/*
 * A WebView that first passes every touch event through a GestureDetector built on an
 * OnScrollGestureListener, and logs layout, animation-end and zoom calls to the debug log. The
 * detector's result only decides whether the parent may still intercept the gesture; the WebView
 * itself always gets the event afterwards.
 */
package com.torlanix.product.productplus.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.torlanix.utils.Utils;

public class ProductWebView extends WebView {

    public final OnScrollGestureListener scrollGestureListener = new OnScrollGestureListener();
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * constructor's context here.
     */
    public final GestureDetector gestureDetector = new GestureDetector(getContext(), scrollGestureListener);

    public ProductWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        Utils.logDebug(" ---> webview onAnimationEnd");
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Utils.logDebug(" ---> webview onLayout");
    }

    @Override
    public boolean zoomIn() {
        return logZoomState(super.zoomIn());
    }

    @Override
    public boolean zoomOut() {
        return logZoomState(super.zoomOut());
    }

    /**
     * Logs its argument and returns it unchanged, so zoomIn and zoomOut report the same result
     * WebView gave.
     */
    public boolean logZoomState(boolean isZoomed) {
        Utils.logDebug(" ---> webview isZoomed :" + isZoomed);
        return isZoomed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // Once the gesture detector handles the event, keep the parent from intercepting it.
            requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);
    }
}
