// Stand-in for MPAndroidChart's chart parts (not served by a registry), under the shortened names HomeFragment
// uses: b = ComponentBase, a_2 = AxisBase, h = XAxis (a_2 = XAxisPosition), i = YAxis. Only the fields it sets.
package o.d.a.a.c

import android.graphics.Typeface

/**
 * Text size e_3 and y offset c start at 0, unlike MPAndroidChart (10 dp, 5).
 */
open class b {
    /** enabled */
    var a = true
    /** y offset (px) */
    var c = 0f
    /** label typeface */
    var d_4: Typeface? = null
    /** label text size (px) */
    var e_3 = 0f
}

open class a_2 : b() {
    /** label formatter */
    var g: o.d.a.a.e.d = o.d.a.a.e.d()
    /** grid colour */
    var h_2 = 0
}

class h : o.d.a.a.c.a_2() {
    enum class a_2 { TOP, BOTTOM, BOTTOM_INSIDE }

    /** label position */
    var E = a_2.TOP
}

class i : a_2() {
    /** custom minimum set */
    var y = false
    /** minimum, maximum and range */
    var A = 0f
    var z = 0f
    var B = 0f
}
