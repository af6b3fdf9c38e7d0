/*
 * Describes a map entry and loads the full list from two stored JSON strings, merged and ordered
 * by priority. loadAll reads the "list" array from "maps_data" and then from "enc_maps_data",
 * treating either one as empty on any failure.
 */
package app.model

import app.network.JsonModel
import app.util2.getString2
import org.json.JSONObject

class MapItem : JsonModel() {
    val version: Int = 0
    val id: String = ""
    val name: String = ""
    val comment: String = ""
    val key: String = ""
    /**
     * Priorities compare as plain strings, so this default sorts after most given values: "a",
     * "b2" and the default order as "a", "b2", "zzzzzz".
     */
    val priority: String = "zzzzzz"


    companion object {
        fun loadAll(): ArrayList<MapItem> {
            // Unparseable text becomes an empty object, whose missing "list" then throws and drops
            // to an empty result.
            val mapsJson: ArrayList<MapItem> = try {
                val json = try {
                    JSONObject(getString2("maps_data"))
                } catch (e: Exception) {
                    JSONObject()
                }
                JsonModel.fromJsonList(
                    json.getJSONArray("list"),
                    MapItem::class.java
                )
            } catch (e: Exception) {
                arrayListOf()
            }
            val enImpMapsJson: ArrayList<MapItem> = try {
                val json = try {
                    JSONObject(getString2("enc_maps_data"))
                } catch (e: Exception) {
                    JSONObject()
                }
                JsonModel.fromJsonList(
                    json.getJSONArray("list"),
                    MapItem::class.java
                )
            } catch (e: Exception) {
                arrayListOf()
            }
            // Entries from maps_data come first, and the stable sort keeps that order among equal
            // priorities.
            mapsJson.addAll(enImpMapsJson)

            if (mapsJson.size > 1) {
                mapsJson.sortWith(MapItemPriorityComparator())
            }

            return mapsJson
        }

        /**
         * Orders by String comparison of priority, so "10" sorts before "9".
         */
        class MapItemPriorityComparator : Comparator<MapItem> {
            override fun compare(a: MapItem, b: MapItem): Int = compareValues(a.priority, b.priority)
        }
    }
}
