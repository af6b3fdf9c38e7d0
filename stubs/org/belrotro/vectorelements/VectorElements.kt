// Stand-in for the map SDK's (org.belrotro) vector elements: polygon, marker and label.
package org.belrotro.vectorelements

import org.belrotro.core.LngLat
import org.belrotro.geometry.PolygonGeom
import org.belrotro.styles.LabelStyle
import org.belrotro.styles.MarkerStyle
import org.belrotro.styles.PolygonStyle

open class VectorElement

class Polygon(val geometry: PolygonGeom, val style: PolygonStyle) : VectorElement()

class Marker(val pos: LngLat, val style: MarkerStyle) : VectorElement()

class Label(val pos: LngLat, val style: LabelStyle, val text: String) : VectorElement()
