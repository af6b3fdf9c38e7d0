// Stand-in for MPAndroidChart's data classes (not served by a registry), under the shortened names HomeFragment
// uses: f = Entry, h = LineDataSet, g = LineData. They hold the points and the drawing settings.
package o.d.a.a.d

class f(val x: Float, val y: Float)

class h(val entries: List<f>, val label: String) {
    /** line colours */
    var a: MutableList<Int> = arrayListOf()
    /** draw values */
    var j = true
    /** line width and circle radius (px) */
    var z = 1f
    var E = 4f
    /** fill under the line, fill colour and alpha */
    var A = false
    var x = 0
    var y = 85
    /** draw circles */
    var I = true
}

class g(vararg sets: h?) {
    val sets: List<h> = sets.filterNotNull()
}
