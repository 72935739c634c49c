/*
 * Draws a full light-coloured track circle with a rounded arc over it whose sweep follows the
 * progress. setProgress clamps to 0..100, and both setters call invalidate so that onDraw
 * repaints.
 */
package com.talvitor.server.ctsquick.function.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A progress ring (0 to 100) of the antivirus scan and clean pages, drawn inside its bounds less
 * the progress padding.
 */
class ScanProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var progress = 0
    private var progressPadding = 0
    private val stroke = resources.displayMetrics.density * 8
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#D6E4F5")
    }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#2F7BEA")
    }
    private val bounds = RectF()

    fun setProgress(value: Int) {
        progress = value.coerceIn(0, 100)
        invalidate()
    }

    fun setProgressPadding(padding: Int) {
        progressPadding = padding
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the circle's path, so half its width is added to the padding. A
        // 200 px view at density 2 with padding 10 gets an inset of 18 and a 164 px ring.
        val inset = progressPadding + stroke / 2
        val size = minOf(width, height) - 2 * inset
        if (size <= 0) return
        bounds.set((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f)
        canvas.drawArc(bounds, 0f, 360f, false, track)
        // The arc starts at the top (-90°) and sweeps 3.6° per percent, so 25 gives a quarter
        // circle.
        canvas.drawArc(bounds, -90f, progress * 3.6f, false, arc)
    }
}
