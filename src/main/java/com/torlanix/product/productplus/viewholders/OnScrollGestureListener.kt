package com.torlanix.product.productplus.viewholders

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/** Takes a gesture that scrolls a web view sideways or zooms it, so that the page keeps it and its parents don't. */
class OnScrollGestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean =
        abs(distanceX) > abs(distanceY) || e2.pointerCount > 1
}
