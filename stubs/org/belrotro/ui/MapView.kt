// Stand-in for the map SDK's (org.belrotro) map view: a plain view holding layers, options and the
// camera (focal point, zoom); the map event listener hears onMapStable once the camera settles.
package org.belrotro.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import org.belrotro.components.Layers
import org.belrotro.components.Options
import org.belrotro.core.LngLat

open class MapEventListener {
    open fun onMapMoved() {}
    open fun onMapStable() {}
}

class MapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val layers = Layers()
    val options = Options()
    var focalPointPosition = LngLat(0.0, 0.0)
        private set
    var zoom = 0f
        private set
    private var listener: MapEventListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val stable = Runnable { listener?.onMapStable() }

    fun setFocalPointPosition(pos: LngLat, durationSeconds: Float) {
        focalPointPosition = pos
        cameraChanged()
    }

    fun setZoom(zoom: Float, durationSeconds: Float) {
        this.zoom = zoom.coerceIn(options.zoomRange.min, options.zoomRange.max)
        cameraChanged()
    }

    fun setMapEventListener(listener: MapEventListener?) {
        this.listener = listener
        cameraChanged()
    }

    private fun cameraChanged() {
        mainHandler.removeCallbacks(stable)
        mainHandler.post(stable)
    }
}
