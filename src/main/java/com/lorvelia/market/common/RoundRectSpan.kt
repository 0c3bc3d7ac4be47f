/*
 * Draws a span's characters on a rounded background. getSize reserves the text width plus
 * paddingHorizontal on each side. draw fills a rounded rectangle of that same width behind the
 * text with its own paint, then draws the text in textColor with the host paint, shifted right by
 * the padding.
 */
package com.lorvelia.market.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils

/**
 * 在[start, end)的字符上加圆角背景和前景色
 *
 */
class RoundRectSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val cornerRadius: Float,
    private val paddingHorizontal: Float = TSDKDensityUtils.dip2px(1).toFloat()
) : ReplacementSpan() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Example: text measuring 40px with 3px padding reserves 46px, and the sum is truncated to
        // Int.
        return paint.measureText(text?.subSequence(start, end).toString()).toInt() + (paddingHorizontal * 2).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        this.paint.color = backgroundColor
        paint.color = textColor
        val textWidth =
            paint.measureText(text?.subSequence(start, end).toString()) + paddingHorizontal * 2

        //top>0 时文字向上偏移6像素，否则偏移3像素
        val textPaddingBottom = if (top > 0) 6 else 3


        // The background is one line high (descent minus ascent) and ends 6px above bottom: with
        // bottom 100 and a line height of 30 it covers 64 to 94.
        canvas.drawRoundRect(
            RectF(x, bottom - (paint.descent() - paint.ascent()) - 6, x + textWidth, (bottom - 6).toFloat()),
            cornerRadius,
            cornerRadius,
            this.paint
        )
        canvas.drawText(
            text!!,
            start,
            end,
            x + paddingHorizontal,
            y - textPaddingBottom.toFloat(),
            paint
        )
    }

}
