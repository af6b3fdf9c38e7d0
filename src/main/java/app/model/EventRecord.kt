/*
 * JSON model of one event: its creation time as text and a free-form Gson object of data.
 */
package app.model

import app.network.JsonModel
import com.google.gson.JsonObject

class EventRecord : JsonModel() {
    val createTime: String = ""
    val data: JsonObject = JsonObject()
}
