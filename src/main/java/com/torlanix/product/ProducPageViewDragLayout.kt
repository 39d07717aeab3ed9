package com.torlanix.product

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.children
import kotlin.math.abs

/**
 * The product page's two screens one above the other: the first screen fills the view; dragging up past the end
 * of its list (or [scrollToSecondScreen]) shows the second screen, and dragging down from the top of the second
 * screen goes back. A drag shorter than a fifth of the height springs back.
 */
class ProducPageViewDragLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var currentPageIndex = 0
    private var downY = 0f
    private var dragging = false
    private var onScreenSelected: ((Int) -> Unit)? = null

    fun getCurrentPageIndex(): Int = currentPageIndex

    fun setOnScreenSelectedListener(listener: (Int) -> Unit) {
        onScreenSelected = listener
    }

    fun scrollToSecondScreen() = select(1)

    /** Back to the first screen (a new sale page was loaded). */
    fun reset() = select(0)

    private fun select(index: Int) {
        scrollTo(0, index * height)
        if (index != currentPageIndex) {
            currentPageIndex = index
            onScreenSelected?.invoke(index)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val height = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        children.forEach { it.measure(width, height) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        children.forEachIndexed { index, child -> child.layout(0, index * (b - t), r - l, (index + 1) * (b - t)) }
        scrollTo(0, currentPageIndex * (b - t))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                val page = getChildAt(currentPageIndex) ?: return false
                dragging = abs(dy) > touchSlop && (
                    (currentPageIndex == 0 && dy < 0 && !canScroll(page, 1)) ||
                        (currentPageIndex == 1 && dy > 0 && !canScroll(page, -1))
                    )
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dy = event.y - downY
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> scrollTo(0, (currentPageIndex * height - dy.toInt()).coerceIn(0, height))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val passed = abs(dy) > height / 5
                select(if (passed) 1 - currentPageIndex else currentPageIndex)
            }
        }
        return true
    }

    /** Whether [view] or a view inside it can still scroll in [direction] (1 down, -1 up). */
    private fun canScroll(view: View, direction: Int): Boolean =
        view.canScrollVertically(direction) || (view is ViewGroup && view.children.any { it.isShown && canScroll(it, direction) })
}
