// Stand-in for MPAndroidChart's LineChart (not served by a registry): holds the data and axes that HomeFragment
// sets and draws each data set as a plain line (filled below when asked) with the x axis labels.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import o.d.a.a.c.b
import o.d.a.a.c.h
import o.d.a.a.c.i
import o.d.a.a.d.g

class LineChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val xAxis = h()
    val axisLeft = i()
    val axisRight = i()
    val description = b()
    val legend = b()
    private var minOffset = 0f

    var data: g? = null
        set(value) {
            field = value
            val ys = value?.sets?.flatMap { set -> set.entries.map { it.y } } ?: emptyList()
            for (axis in listOf(axisLeft, axisRight)) {
                axis.z = ys.maxOrNull() ?: 0f
                if (!axis.y) axis.A = ys.minOrNull() ?: 0f
                axis.B = Math.abs(axis.z - axis.A)
            }
        }

    /**
     * Empty in this stub, unlike MPAndroidChart, where it switches scaling gestures on or off.
     */
    fun setScaleEnabled(enabled: Boolean) {}

    /**
     * Ignored here, whereas MPAndroidChart stores it as the chart border's line width.
     */
    fun setBorderWidth(width: Float) {}

    /**
     * Ignored here, whereas MPAndroidChart uses it to decide whether highlighted values draw their
     * marker.
     */
    fun setDrawMarkers(enabled: Boolean) {}

    fun setMinOffset(offset: Float) {
        minOffset = offset
    }

    override fun onDraw(canvas: Canvas) {
        val sets = data?.sets ?: return
        val count = sets.maxOfOrNull { it.entries.size } ?: 0
        if (count == 0) return
        val plotWidth = width - 2 * minOffset
        val plotHeight = height - 2 * minOffset
        val range = if (axisLeft.B > 0f) axisLeft.B else 1f
        fun px(x: Float) = minOffset + plotWidth * x / Math.max(1, count - 1)
        fun py(y: Float) = minOffset + plotHeight - plotHeight * (y - axisLeft.A) / range
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        for (set in sets) {
            val line = Path()
            set.entries.forEachIndexed { index, entry -> if (index == 0) line.moveTo(px(entry.x), py(entry.y)) else line.lineTo(px(entry.x), py(entry.y)) }
            if (set.A && set.entries.isNotEmpty()) {
                val fill = Path(line)
                fill.lineTo(px(set.entries.last().x), minOffset + plotHeight)
                fill.lineTo(px(set.entries.first().x), minOffset + plotHeight)
                fill.close()
                paint.style = Paint.Style.FILL
                paint.color = set.x
                paint.alpha = set.y
                canvas.drawPath(fill, paint)
            }
            paint.style = Paint.Style.STROKE
            paint.color = set.a.firstOrNull() ?: Color.BLACK
            paint.strokeWidth = set.z
            canvas.drawPath(line, paint)
        }
        if (xAxis.a) {
            paint.style = Paint.Style.FILL
            paint.color = Color.BLACK
            paint.textSize = xAxis.e_3
            paint.typeface = xAxis.d_4
            for (n in 0 until count) {
                val label = xAxis.g.a(n.toFloat(), xAxis)
                if (label.isNotEmpty()) canvas.drawText(label, px(n.toFloat()), minOffset + plotHeight - xAxis.c, paint)
            }
        }
    }
}
