// Stand-in for the map SDK's (org.belrotro) services: the factory calls for the base map and the
// vector layer, and the map styles.
package org.belrotro.services

import org.belrotro.layers.BaseMapLayer
import org.belrotro.layers.Layer
import org.belrotro.layers.VectorElementLayer

enum class BelrotroMapStyle { STANDARD_DAY }

object BelrotroServices {
    fun createBaseMap(style: BelrotroMapStyle): Layer = BaseMapLayer(style)

    fun createVectorElementLayer() = VectorElementLayer()
}
