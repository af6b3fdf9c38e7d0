/*
 * Holds the app's configuration of feature toggles, health questions and a screen config, parsed
 * from the stored "config_data" string.
 */
package app.model

import app.network.JsonModel
import app.util2.getString2
import org.json.JSONObject

class AppConfig : JsonModel() {
    val features: Features = Features()
    val healthQuestions: HealthQuestions = HealthQuestions()
    val rapidTestButtons: ScreenConfig = ScreenConfig()

    companion object {
        fun load(): AppConfig {
            // Unparseable stored text becomes an empty object before mapping; if mapping itself
            // throws, a default AppConfig is returned, whose feature toggles default to enabled.
            return try {
                val json = try {
                    JSONObject(getString2("config_data"))
                } catch (e: Exception) {
                    JSONObject()
                }
                JsonModel.fromJson(
                    json,
                    AppConfig::class.java
                )
            } catch (e: Exception) {
                AppConfig()
            }
        }
    }
}
