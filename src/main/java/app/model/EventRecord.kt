package app.model

import app.network.JsonModel
import o.e.d.r_2

/**
 * Starts with an empty createTime and a fresh data value.
 */
class EventRecord : JsonModel() {
    val createTime: String = ""
    val data: r_2 = r_2()
}
