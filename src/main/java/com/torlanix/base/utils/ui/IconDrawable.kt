package com.torlanix.base.utils.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.StringRes

/** An icon glyph ([iconTextRes], a string of the icon font) drawn as a drawable in [iconTextColor], 24dp square. */
fun createIconDrawable(context: Context, @StringRes iconTextRes: Int, iconTextColor: Int): Drawable =
    IconTextDrawable(context.getString(iconTextRes), iconTextColor, (24 * context.resources.displayMetrics.density).toInt())

private class IconTextDrawable(private val text: String, color: Int, private val size: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        paint.textSize = bounds.height() * 0.8f
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
