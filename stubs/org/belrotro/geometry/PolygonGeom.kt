// Stand-in for the map SDK's (org.belrotro) polygon geometry.
package org.belrotro.geometry

import org.belrotro.core.LngLatVector

class PolygonGeom(val poses: LngLatVector)
