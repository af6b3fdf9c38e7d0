/*
 * A map path with a color; toString writes the color and then each point's latitude,longitude,
 * every part ending in a dash.
 */
package app.model

class ColoredPath(
    val color: Long,
    val points: ArrayList<GeoPoint>
) : MapObject() {
    override fun toString(): String {
        var raw = "$color-"
        points.forEach {
            raw += "${it.latitude},${it.longitude}-"
        }
        return raw
    }
}
