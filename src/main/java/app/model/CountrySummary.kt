/*
 * Models country-wide patient stats with per-province lists, and restores a stored JSON copy,
 * returning an empty instance whenever loading fails.
 */
package app.model

import app.network.JsonModel
import app.util2.getString2
import org.json.JSONObject
import java.util.Objects

class CountrySummary : JsonModel() {

    val iran = PatientStats()
    val lastUpdate = ""
    val provinces = ArrayList<Province>()

    companion object {
        fun loadSaved(): CountrySummary {
            try {
                // A missing stored string makes requireNonNull throw, and the outer catch then
                // returns a blank instance.
                val json = Objects.requireNonNull(getString2("patients_data_v1.3.4.1"))
                val jsonObject = try {
                    JSONObject(json)
                } catch (e: Exception) {
                    JSONObject()
                }
                return JsonModel.fromJson(jsonObject, CountrySummary::class.java)
            } catch (e: Exception) {
                return CountrySummary()
            }
        }
    }
}
