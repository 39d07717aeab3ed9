package com.torlanix.badge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A label with a small red dot at its top end while something new is behind it ([showDot]). */
class DotTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private var dot = false

    fun showDot() {
        dot = true
        invalidate()
    }

    fun hideDot() {
        dot = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dot) {
            val radius = 4 * resources.displayMetrics.density
            canvas.drawCircle(width - radius, radius, radius, paint)
        }
    }
}
