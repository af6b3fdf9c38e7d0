/*
 * A map text label whose toString gives the text then latitude,longitude, each ending in a dash;
 * font size and color are left out.
 */
package app.model

class TextObject(
    val location: GeoPoint,
    val text: String,
    val fontSize: Float,
    val color: Long
) : MapObject() {
    override fun toString(): String {
        return "$text-${location.latitude},${location.longitude}-"
    }
}
