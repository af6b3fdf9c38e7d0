/*
 * A map icon whose toString gives "ic:" plus the id, then latitude,longitude, each part ending in
 * a dash; size is left out.
 */
package app.model

class IconObject(
    val location: GeoPoint,
    val id: Int,
    val size: Float
) : MapObject() {
    override fun toString(): String {
        var s = "ic:$id-"
        s += "${location.latitude},${location.longitude}-"

        return s
    }
}
