// Stand-in for the map SDK's (org.belrotro) styles and their builders (set, then buildStyle()).
package org.belrotro.styles

import org.belrotro.graphics.ARGB
import org.belrotro.graphics.Bitmap

class LineStyle(val color: ARGB?, val width: Float, val stretchFactor: Float)

class PolygonStyle(val color: ARGB?, val lineStyle: LineStyle?)

class MarkerStyle(val size: Float, val bitmap: Bitmap?)

class LabelStyle(val fontSize: Float, val color: ARGB?)

class LineStyleCreator {
    private var color: ARGB? = null
    private var width = 1f
    private var stretchFactor = 1f

    fun setColor(color: ARGB) { this.color = color }
    fun setWidth(width: Float) { this.width = width }
    fun setStretchFactor(factor: Float) { stretchFactor = factor }
    fun buildStyle() = LineStyle(color, width, stretchFactor)
}

class PolygonStyleCreator {
    private var color: ARGB? = null
    private var lineStyle: LineStyle? = null

    fun setColor(color: ARGB) { this.color = color }
    fun setLineStyle(style: LineStyle) { lineStyle = style }
    fun buildStyle() = PolygonStyle(color, lineStyle)
}

class MarkerStyleCreator {
    private var size = 20f
    private var bitmap: Bitmap? = null

    fun setSize(size: Float) { this.size = size }
    fun setBitmap(bitmap: Bitmap) { this.bitmap = bitmap }
    fun buildStyle() = MarkerStyle(size, bitmap)
}

class LabelStyleCreator {
    private var fontSize = 12f
    private var color: ARGB? = null

    fun setFontSize(size: Float) { fontSize = size }
    fun setColor(color: ARGB) { this.color = color }
    fun buildStyle() = LabelStyle(fontSize, color)
}
