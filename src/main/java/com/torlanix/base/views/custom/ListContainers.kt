package com.torlanix.base.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** A coordinator layout that, after [setPassTouchEvent], leaves touches to its children instead of intercepting them. */
class NestedCoordinatorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoordinatorLayout(context, attrs) {
    private var passTouchEvent = false

    fun setPassTouchEvent(pass: Boolean) {
        passTouchEvent = pass
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !passTouchEvent && super.onInterceptTouchEvent(ev)
}

/** The dimmed cover behind an expanded sub-category bar; a tap on it collapses the bar. */
class ScrimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)

/** The container of a branded list; it tells the branding whether a touch is under way. */
class TouchDetectRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    var isTouching = false
        private set

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        isTouching = ev.actionMasked == MotionEvent.ACTION_DOWN || ev.actionMasked == MotionEvent.ACTION_MOVE
        return super.dispatchTouchEvent(ev)
    }
}
