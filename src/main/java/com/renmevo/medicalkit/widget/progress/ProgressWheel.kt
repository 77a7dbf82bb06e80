/*
 * Draws a full rim and, over it, a rounded arc that sweeps progress × 360 degrees; every
 * assignment to progress clamps the value and requests a redraw.
 */
package com.renmevo.medicalkit.widget.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top as [progress] goes from 0 to 1 (the version download's
 * progress dialog).
 */
class ProgressWheel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** The share done, kept within 0..1. */
    var progress: Float = 0f
        set(value) {
            // A value such as 1.2 is drawn as a full ring, and a negative one as an empty ring.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    private val stroke = resources.displayMetrics.density * 6
    private val rimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#FFE0E0E0")
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FF2F80ED")
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the padding.
        val half = stroke / 2
        bounds.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(bounds, 0f, 360f, false, rimPaint)
        // -90 degrees is twelve o'clock; progress 0.25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress, false, barPaint)
    }
}
