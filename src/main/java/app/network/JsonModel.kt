/*
 * Converts subclasses to and from org.json objects through Gson, using the field naming policy in
 * DEFAULT_POLICY for every conversion. toJson serializes with Gson and parses the text again as a
 * JSONObject. fromJson and fromJsonList go the other way, turning the JSON back into text for Gson
 * to map onto the given class.
 */
package app.network

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONArray
import org.json.JSONObject

abstract class JsonModel {
    /**
     * Returns an empty JSONObject rather than throwing if the Gson output can't be parsed.
     */
    fun toJson(): JSONObject {
        val json = createGson().toJson(this)

        return try {
            JSONObject(json)
        } catch (ignored: Exception) {
            JSONObject()
        }
    }

    companion object {
        /**
         * Changing this affects every later toJson and fromJson call, since each builds a fresh
         * Gson.
         */
        var DEFAULT_POLICY = FieldNamingPolicy.IDENTITY

        fun createGson(policy: FieldNamingPolicy? = DEFAULT_POLICY): Gson {
            var gsonBuilder: GsonBuilder = GsonBuilder()

            // A null policy falls back to IDENTITY, which keeps field names as declared.
            gsonBuilder.setFieldNamingPolicy(policy ?: FieldNamingPolicy.IDENTITY)

            return gsonBuilder.create()
        }

        fun <T> fromJson(json: JSONObject, clazz: Class<T>): T {
            return createGson().fromJson<T>(json.toString(), clazz)
        }

        /**
         * Every element must be a JSON object; a non-object element, or one Gson can't map, throws
         * and reaches the catch.
         */
        fun <T> fromJsonList(array: JSONArray, clazz: Class<T>): ArrayList<T> {
            var result = ArrayList<T>()

            try {
                (0 until array.length())
                    .map { array.getJSONObject(it) }
                    .forEach { result.add(fromJson(it, clazz)) }
            } catch (ignored: Exception) {
                // Any failing element discards the whole list
                result = ArrayList()
            }

            return result
        }
    }

}
