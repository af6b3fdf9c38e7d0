// Stand-in for the map SDK's (org.belrotro) layers: a base map layer and a vector layer holding the
// elements added to it (read back through elements).
package org.belrotro.layers

import org.belrotro.vectorelements.VectorElement

open class Layer

class BaseMapLayer(val style: Any) : Layer()

class VectorElementLayer : Layer() {
    val elements = ArrayList<VectorElement>()

    fun add(element: VectorElement) {
        elements.add(element)
    }

    fun clear() {
        elements.clear()
    }
}
