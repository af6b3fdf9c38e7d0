// Stand-in for the map SDK's (org.belrotro) map components: the layers of a map view and its options.
package org.belrotro.components

import org.belrotro.core.Range
import org.belrotro.layers.Layer

class Layers : ArrayList<Layer?>()

class Options {
    var zoomRange = Range(0f, 24f)
        private set

    fun setZoomRange(range: Range) {
        zoomRange = range
    }
}
