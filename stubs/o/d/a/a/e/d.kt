// Stand-in for MPAndroidChart's ValueFormatter (not served by a registry): a(value, axis) gives an axis label.
package o.d.a.a.e

open class d {
    open fun a(value: Float, axis: o.d.a.a.c.a_2?): String = value.toString()
}
