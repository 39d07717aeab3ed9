package com.torlanix.base.utils.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/** One glyph of the icon font (a string resource) drawn in [color]. */
private class GlyphDrawable(private val glyph: String, color: Int, size: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; textSize = size; textAlign = Paint.Align.CENTER }

    override fun draw(canvas: Canvas) {
        canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint)
    }

    override fun getIntrinsicWidth() = paint.measureText(glyph).toInt()

    override fun getIntrinsicHeight() = paint.textSize.toInt()

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }

    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/** The icon-font glyph [iconResId] in [colorState], half-transparent while pressed. */
fun iconStateListDrawable(context: Context?, iconResId: Int, colorState: Int): Drawable? {
    context ?: return null
    val glyph = context.getString(iconResId)
    val size = UiUtils.dpToPx(20f, context.resources.displayMetrics).toFloat()
    return StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), GlyphDrawable(glyph, colorState, size).apply { alpha = 128 })
        addState(intArrayOf(), GlyphDrawable(glyph, colorState, size))
    }
}
