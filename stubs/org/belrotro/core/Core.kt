// Stand-in for the map SDK's (org.belrotro) core types: a position (x = longitude, y = latitude),
// a list of positions and a float range.
package org.belrotro.core

class LngLat(val x: Double, val y: Double)

class LngLatVector : ArrayList<LngLat>()

class Range(val min: Float, val max: Float)
