/*
 * Holds a latitude/longitude pair; the constructor takes latitude first, and ZoneIndex parsing
 * relies on that order.
 */
package app.model

import app.network.JsonModel

class GeoPoint : JsonModel {
    var longitude: Double = 0.toDouble()
    var latitude: Double = 0.toDouble()

    constructor(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }
}
