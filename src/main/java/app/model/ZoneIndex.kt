/*
 * Parses a line-based map description, decrypting it with DESede first when a key is given, into
 * per-zoom object lists and a grid of cells indexing them. Header lines open a zoom level, and
 * entry lines append an object and record its index in that level's latitude-then-longitude cell
 * tree. findAreas picks one level from the box size and gathers the objects in the covered cells.
 */
package app.model

import android.util.Base64
import java.nio.charset.Charset
import java.util.HashSet
import java.util.Scanner
import java.util.TreeMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToInt

class ZoneIndex(data: String, key: String) {

        /**
         * These are parallel lists indexed by zoom level: the level size, its objects, and the
         * cell tree whose leaves hold indexes into zoomAreas.
         */
        private var zoomSizes = ArrayList<Double>()
        private var zoomAreas = ArrayList<ArrayList<MapObject>>()
        private var zoomTree = ArrayList<TreeMap<Int, TreeMap<Int, ArrayList<Int>>>>()

        init {
            val rawData: String = if (key != "") {
                val encrypted = Base64.decode(data, Base64.DEFAULT)
                val keyBytes = Base64.decode(key, Base64.DEFAULT)
                // The decoded key must supply 24 bytes: the first 8 become the CBC IV and the next
                // 16 the DESede key, and a shorter key makes copyOfRange throw.
                val iv = IvParameterSpec(keyBytes.copyOfRange(0, 8))
                val desKey = keyBytes.copyOfRange(8, 24)

                // With NoPadding the ciphertext length must be a multiple of 8 bytes, or doFinal
                // throws and the constructor fails.
                val cipher: Cipher = Cipher.getInstance("DESede/CBC/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(desKey, "DESede"), iv)
                String(cipher.doFinal(encrypted), Charset.defaultCharset())
            } else
                data

            val scanner = Scanner(rawData)
            // This starts at -1 so the first header makes it 0; an entry line before any header
            // indexes zoomAreas[-1] and throws.
            var zoom = -1
            while (scanner.hasNext()) {
                val line = scanner.nextLine().trim()
                if (!line.isEmpty()) {
                    val parts = line.split(",")
                    // A single field is a zoom header holding that level's size, which findAreas
                    // compares with box spans.
                    if (parts.size == 1) {
                        zoom++
                        zoomSizes.add(parts[0].toDouble())
                        zoomAreas.add(ArrayList())
                        zoomTree.add(TreeMap())

                    } else {
                        when (parts[0]) {
                            "P" -> {
                                val points = ArrayList<GeoPoint>()
                                val avg = GeoPoint(0.0, 0.0)
                                var i = 2
                                // For "P,c,a1,b1,a2,b2" parts has 6 fields, so count is 2 and each
                                // pair adds half of itself to the average.
                                val count = parts.size / 2 - 1
                                while (i + 1 < parts.size) {
                                    val pt = GeoPoint(parts[i].toDouble(), parts[i + 1].toDouble())
                                    points.add(pt)
                                    avg.latitude += pt.latitude / count
                                    avg.longitude += pt.longitude / count

                                    i += 2
                                }
                                // The index is the list size before the add below, so it points at
                                // the object about to be appended; swapping these two lines would
                                // shift every index by one.
                                addEntry(zoom, avg, zoomAreas[zoom].size)
                                zoomAreas[zoom].add(ColoredPath(parts[1].toLong(), points))
                            }
                            "C" -> {
                                val center = GeoPoint(parts[1].toDouble(), parts[2].toDouble())
                                addEntry(zoom, center, zoomAreas[zoom].size)
                                zoomAreas[zoom].add(IconObject(center, parts[3].toInt(), parts[4].toFloat()))
                            }
                            "l" -> {
                                val center = GeoPoint(parts[1].toDouble(), parts[2].toDouble())
                                addEntry(zoom, center, zoomAreas[zoom].size)
                                zoomAreas[zoom].add(TextObject(center, parts[3], parts[4].toFloat(), parts[5].toLong()))
                            }
                        }
                    }
                } else {
                    break
                }
            }
            scanner.close()
        }

        fun addEntry(zoom: Int, location: GeoPoint, index: Int) {
            // Cells are 1/300 degree wide: latitude 35.7 gives 10710, and both 35.7005 and 35.6995
            // round into that same cell.
            val latZone = (location.latitude * PRECISION).roundToInt()
            val lngZone = (location.longitude * PRECISION).roundToInt()
            val latTree = zoomTree[zoom]
            if (!latTree.containsKey(latZone))
                latTree[latZone] = TreeMap<Int, ArrayList<Int>>()

            val lngTree = latTree[latZone]!!
            if (!lngTree.containsKey(lngZone))
                lngTree[lngZone] = ArrayList<Int>()

            lngTree[lngZone]!!.add(index)
        }

        fun findAreas(pt1: GeoPoint, pt2: GeoPoint): ArrayList<MapObject> {
            val out = ArrayList<MapObject>()
            try {
                var range = pt2.longitude - pt1.longitude
                var range2 = pt2.latitude - pt1.latitude
                range = if (range < range2) range else range2
                if (zoomSizes.size == 0)
                    return out

                var zoom = 0
                while (zoom < zoomSizes.size - 1) {
                    // The loop stops at the first level whose next size times 8 exceeds the span.
                    // With sizes [0.01, 0.1, 1.0], a span of 0.5 stays at level 0, a span of 5
                    // stops at level 1 because 5 < 8, and a span of 20 reaches the last level.
                    if (range < zoomSizes[zoom + 1] * 8)
                        break
                    zoom++
                }
                val latTree = zoomTree[zoom]

                val polygons = HashSet<Int>()
                // subMap includes the lower cell and excludes the upper one, so objects in pt2's
                // cells are left out; if pt1 exceeds pt2 on either axis, subMap throws and the
                // catch returns the empty list.
                for (lngTree in latTree.subMap((pt1.latitude * PRECISION).roundToInt(), (pt2.latitude * PRECISION).roundToInt()).values) {
                    for (list in lngTree.subMap((pt1.longitude * PRECISION).roundToInt(), (pt2.longitude * PRECISION).roundToInt()).values)
                        for (polyIndex in list)
                            polygons.add(polyIndex)
                }

                for (polygon in polygons)
                    out.add(zoomAreas[zoom][polygon])

            } catch (ex: Exception) {
            }
            return out
        }

        companion object {
            private const val PRECISION:Int = 300
        }
    }
