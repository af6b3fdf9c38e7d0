/*
 * Shows a choice of vector maps on a Belrotro map view and draws the part of the selected one that
 * lies around the current focus. selectMap picks a MapItem and updates the hint and buttons. It
 * then takes the map's tile index from the in-memory tileCache, or hands a download or the stored
 * data to MapLoadingCallback. renderTiles queries that index for a square around the focus and
 * turns its polygons, icons and labels into vector elements. Focus, zoom, radius and the selected
 * index live in the companion object, so they outlive the fragment and are restored when the map
 * is set up again.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import app.account.api.MapDataCallback
import app.account.api.MapEndpoints
import app.model.ColoredPath
import app.model.GeoPoint
import app.model.IconObject
import app.model.MapItem
import app.model.TextObject
import app.model.ZoneIndex
import app.network.ApiResponse
import app.network.HttpClient
import app.ui.fragment.ThrottledFragment
import app.util2.DialogUtils
import app.util2.getIntIn
import app.util2.getString2
import app.util2.getStringIn
import ir.prividex.android.R
import kotlinx.android.synthetic.main.fragment_map.*
import org.json.JSONObject
import org.belrotro.graphics.ARGB
import org.belrotro.layers.VectorElementLayer
import org.belrotro.services.BelrotroMapStyle
import org.belrotro.services.BelrotroServices
import org.belrotro.ui.MapEventListener
import org.belrotro.utils.BitmapUtils
import org.belrotro.vectorelements.Polygon
import unnamed.CopyTextClickListener
import java.io.File
import java.util.TreeMap
import kotlin.math.abs
import kotlin.math.pow

class MapFragment : ThrottledFragment() {

    companion object{
        /**
         * A longitude of zero means nothing has been rendered yet, so onThrottledClick uses the
         * default focus instead of these values.
         */
        var focusLongitude = 0.0
        var focusLatitude = 0.0
        /**
         * Radius in degrees from the last render, compared with the new one so that a redraw is
         * skipped when the zoom has not changed.
         */
        var lastRadius = 0.0
        var lastZoom = 0.0
        var selectedIndex:Int = 0
        /**
         * Tile indexes keyed by MapItem id and shared by all instances; selectMap reuses an entry
         * only when the stored data version is current.
         */
        var tileCache:TreeMap<String, ZoneIndex> = TreeMap()

    }

    /**
     * The index now drawn, which onMapStable redraws from; it stays null until a map's tiles have
     * been set.
     */
    var currentMapTiles:ZoneIndex? = null
    var vectorLayer:VectorElementLayer?=null
    /**
     * Forces the next renderTiles to redraw even when focus and radius match the saved values,
     * because a freshly created vector layer starts empty.
     */
    var needsReload = true

    override fun loadContent() {
        layoutRes = R.layout.fragment_map
        MapEndpoints.instance.loadMaps()
    }

    override fun onThrottledClick() {

        // add base layer
        mapView.layers?.add(BelrotroServices.createBaseMap(BelrotroMapStyle.STANDARD_DAY))

        // With no saved focus the map opens at a fixed default point and zoom 4.5; otherwise the
        // last rendered focus and zoom are restored with a duration of 0.
        if(focusLongitude==0.0){
            mapView.setFocalPointPosition(org.belrotro.core.LngLat(53.5, 35.0), 0f)
            mapView.setZoom(4.5f, 0f)
        }else{
            mapView.setFocalPointPosition(org.belrotro.core.LngLat(focusLongitude, focusLatitude), 0f)
            mapView.setZoom(lastZoom.toFloat(), 0f)
        }
        needsReload = true
        vectorLayer =
            BelrotroServices.createVectorElementLayer()
        mapView.layers.add(vectorLayer)
        // Clamping zoom to 1–16 bounds the radius in renderTiles between 250 and about 0.0076
        // degrees.
        mapView.options.setZoomRange(org.belrotro.core.Range(1f,16f))
        // redraw the visible area once the map settles
        mapView.setMapEventListener(object : MapEventListener() {
            override fun onMapStable() {
                currentMapTiles?.let {
                    renderTiles(it, false)
                }
                super.onMapMoved()
            }
        })
        // Reselects the last chosen map (index 0 at first), which also loads or downloads its
        // tiles.
        selectMap(selectedIndex)
        // The chooser is shown only when at least one map exists, and the name list is rebuilt on
        // each click so it follows the current MapItem list.
        if(MapItem.loadAll().isNotEmpty()){
            selectButton.visibility = View.VISIBLE
            selectButton.setOnClickListener{
                val mapNames = ArrayList<String>()
                MapItem.loadAll().forEach {
                    mapNames.add(it.name)
                }
                activity?.let { activity ->
                    DialogUtils.showItemsDialog(activity, mapNames, object :
                        DialogUtils.ItemSelectListener {
                        override fun onItemSelected(index: Int) {
                            selectMap(index)
                        }

                    })
                }
            }
        }
    }

    fun renderTiles(tiles:ZoneIndex, force:Boolean){
        vectorLayer?.let { vectorLayer ->
            val focusX = mapView.focalPointPosition.x
            val focusY = mapView.focalPointPosition.y
            val zoom = mapView.zoom
            // Half the side of the drawn square, in degrees, halving with each zoom step: zoom 4.5
            // gives 500/22.63 ≈ 22.1 and zoom 10 gives about 0.49.
            val radius = 500.0/(2.0.pow(zoom.toDouble()))
            // Skips the redraw when it is not forced, no reload is pending, and radius and focus
            // each differ by less than 0.00001 from the last render.
            if(!force && abs(lastRadius-radius) < 0.00001 && abs(focusLongitude - focusX) < 0.00001 && abs(
                    focusLatitude - focusY
                ) < 0.00001
                && !needsReload){
                return
            }
            // The saved state is updated before drawing, so the companion values always describe
            // the most recent render.
            needsReload = false
            focusLongitude = focusX
            focusLatitude = focusY
            lastRadius = radius
            lastZoom = mapView.zoom.toDouble()
            // The query box is focus ± radius on both axes, with y passed before x to GeoPoint.
            val southWest = GeoPoint(
                focusY - radius,
                focusX - radius
            )
            val northEast = GeoPoint(
                focusY + radius,
                focusX + radius
            )
            // The whole layer is cleared first so that objects from the previous area do not
            // remain.
            vectorLayer.clear()
            tiles.findAreas(southWest, northEast).forEach { areaObject ->
                if(areaObject is ColoredPath){
                    val points = areaObject.points
                    val polygonPoints = org.belrotro.core.LngLatVector()
                    points.forEach{ point ->
                        polygonPoints.add(org.belrotro.core.LngLat(point.longitude, point.latitude))
                    }
                    val polygonGeom = org.belrotro.geometry.PolygonGeom(polygonPoints)
                    // The stored value carries alpha above the low 24 colour bits: 0x80FF0000
                    // splits into colour 0xFF0000 and alpha 0x80, a half-transparent red fill.
                    val colorABGR = areaObject.color
                    val polygonStyleBuilder = org.belrotro.styles.PolygonStyleCreator()

                    // define style for polygon line
                    val lineStyleBuilder = org.belrotro.styles.LineStyleCreator()
                    // The outline reuses the fill colour but with alpha 0.
                    lineStyleBuilder.setColor(
                        toArgb(
                            colorABGR % 0x1000000,
                            0x00
                        )
                    )
                    lineStyleBuilder.setWidth(2f)
                    lineStyleBuilder.setStretchFactor(0f)
                    polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle())
                    polygonStyleBuilder.setColor(
                        toArgb(
                            colorABGR % 0x1000000,
                            colorABGR / 0x1000000
                        )
                    )

                    val polygon: Polygon = Polygon(polygonGeom, polygonStyleBuilder.buildStyle());

                    vectorLayer.add(polygon)
                }else if(areaObject is IconObject){
                    val markerStyle = org.belrotro.styles.MarkerStyleCreator()
                    markerStyle.setSize(areaObject.size)
                    val activity = activity
                    var bitmap:Bitmap? = null
                    // Icon images are looked up by id as <id>.png in the map/images folder of the
                    // cache directory.
                    val path = areaObject.id.toString()
                    context?.let { context ->
                        if(File(File("${context.cacheDir.absolutePath}/map/images"), "$path.png").exists()){
                            bitmap = BitmapFactory.decodeFile(File("${context.cacheDir.absolutePath}/map/images", "$path.png").path)
                        }else{
                            val target =
                                MapImageSaveTarget(
                                    context,
                                    "map/images",
                                    path,
                                    "png",
                                    activity
                                )
                            // With no activity, nothing is scheduled.
                            activity?.runOnUiThread(
                                MapImageLoadTask(
                                    context,
                                    target,
                                    "map/images",
                                    path,
                                    "png",
                                    activity
                                )
                            )
                        }
                        bitmap?.let {
                            markerStyle.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(it))
                            val mapPos = org.belrotro.core.LngLat(
                                areaObject.location.longitude,
                                areaObject.location.latitude
                            )

                            val marker = org.belrotro.vectorelements.Marker(mapPos, markerStyle.buildStyle())
                            vectorLayer.add(marker);
                        }
                    }
                }else if(areaObject is TextObject){
                    val labelStyle = org.belrotro.styles.LabelStyleCreator()
                    labelStyle.setFontSize(areaObject.fontSize)
                    // The label colour is split the same way as a polygon fill: the low 24 bits
                    // give the colour and the higher bits the alpha.
                    labelStyle.setColor(toArgb(areaObject.color % 0x1000000,areaObject.color / 0x1000000))
                    val mapPos = org.belrotro.core.LngLat(
                        areaObject.location.longitude,
                        areaObject.location.latitude
                    )
                    val label = org.belrotro.vectorelements.Label(mapPos, labelStyle.buildStyle(), areaObject.text)
                    vectorLayer.add(label)
                }

            }
        }
    }
    fun loadCachedTiles(item:MapItem) {
        // Nothing happens when the id is not cached; force makes the draw happen even if the view
        // has not moved.
        tileCache[item.id]?.let {
            currentMapTiles = it
            renderTiles(it, true)
        }
    }

    fun selectMap(index:Int){
        // An out-of-range index falls back to map 0; with an empty list and index 0 nothing
        // happens, which also ends the recursion.
        if (MapItem.loadAll().size > index){
            val item = MapItem.loadAll()[index]
            // The first line of the comment is the hint. INVISIBLE keeps belrotroButton's space in
            // the layout.
            val hint =  item.comment.split("\n")[0]
            // An empty first line hides the hint row.
            if(hint=="") {
                mapHintTextView.visibility = View.GONE
                belrotroButton.visibility = View.INVISIBLE
            }else{
                mapHintTextView.visibility = View.VISIBLE
                belrotroButton.visibility = View.VISIBLE
                mapHintTextView.text = hint
            }
            // The copy text is the full comment plus the "hint" field of the stored maps_data
            // JSON; a missing or unparsable value adds nothing, so the text can be empty and the
            // more button then gets the disabled background.
            var text = item.comment+(try {
                JSONObject(getString2("maps_data") ?: "").getString("hint")+"\n"
            }catch (e:Exception){""})
            mapHintTextView.setOnClickListener (CopyTextClickListener(1,this,text))
            moreButton.setOnClickListener (CopyTextClickListener(0,this,text))
            moreButton.setBackgroundResource( if(text.length > 0) R.drawable.shape_button_background else R.drawable.shape_disable_button_background)
            nameTextView.text = item.name
            val currentVersion =
                getIntIn("map_data_v1.3.3.3_${item.id}", "version", 0)
            // Cached tiles are reused only when the stored version is at least the item's version
            // and the id is in tileCache; stored 3 against item version 4 leads to a download.
            if(currentVersion>=item.version && tileCache.containsKey(item.id)){
                loadCachedTiles(item)
            }else{
                val callback = MapLoadingCallback(this, item)
                // download newer data, otherwise reuse the stored copy
                if (getIntIn("map_data_v1.3.3.3_${item.id}", "version", 0) < item.version) {
                    HttpClient.instance.getAsync(
                        MapEndpoints.instance.mapUrlTemplate
                            .replace(":id", item.id)
                            .replace(":version", item.version.toString()),
                        MapDataCallback(item, callback)
                    )
                } else {
                    // An up-to-date stored copy that is not yet in tileCache is fed to
                    // MapLoadingCallback as a 200 response, so both paths end in the same
                    // callback.
                    callback.handleResponse(
                        ApiResponse("", "", 200, getStringIn("map_data_v1.3.3.3_${item.id}", "data", ""))
                    )
                }
            }
            // The index is saved only after a valid selection, so the next map setup reopens this
            // map.
            selectedIndex = index
        }else if(index!=0){
            selectMap(0)
        }
    }

    // splits a 0xRRGGBB value into its channels
    fun toArgb(color:Long, alpha: Long):ARGB{
        val red = (color / 256L / 256L).toInt().toShort()
        val green = (color / 256L % 256L).toInt().toShort()
        // For 0xFF8800: red is 0xFF8800/65536 = 255, green is (0xFF8800/256)%256 = 136, and blue
        // is 0.
        val blue = (color % 256L).toInt().toShort()
        val alphaValue = alpha.toInt().toShort()

        return ARGB(red, green, blue, alphaValue)
    }

}
