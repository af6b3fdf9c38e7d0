// Stand-in for the map SDK's (org.belrotro) map view: a plain view holding layers, options and the
// camera (focal point, zoom); a drag pans the camera, and the map event listener hears onMapMoved for the
// drag and onMapStable once the camera settles.
package org.belrotro.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import org.belrotro.components.Layers
import org.belrotro.components.Options
import org.belrotro.core.LngLat
import kotlin.math.pow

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
    private var lastX = 0f
    private var lastY = 0f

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

    /** A drag moves the focal point against it by the degrees that the drag's pixels span at this zoom. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            val degreesPerPixel = 360.0 / (256.0 * 2.0.pow(zoom.toDouble()) * resources.displayMetrics.density)
            focalPointPosition = LngLat(
                focalPointPosition.x - (event.x - lastX) * degreesPerPixel,
                (focalPointPosition.y + (event.y - lastY) * degreesPerPixel).coerceIn(-85.0, 85.0)
            )
            listener?.onMapMoved()
            cameraChanged()
        }
        lastX = event.x
        lastY = event.y
        return true
    }

    private fun cameraChanged() {
        mainHandler.removeCallbacks(stable)
        mainHandler.post(stable)
    }
}
