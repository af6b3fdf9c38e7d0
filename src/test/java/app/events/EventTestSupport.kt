package app.events

import app.account.api.AccountManager
import app.events.sync.EventRepository
import app.model.Family
import app.network.JsonModel
import org.json.JSONArray
import org.json.JSONObject

/** The stored events, emptied first: the repository keeps them in a cache that outlives a test. */
fun storedEvents(): JSONArray = EventRepository.instance.getEvents()

fun clearEvents() {
    val events = storedEvents()
    while (events.length() > 0) events.remove(0)
}

fun storeEvent(person: String, type: Int, time: String, data: JSONObject = JSONObject()) {
    storedEvents().put(JSONObject().put("person", person).put("type", type).put("create_time", time)
        .put("data", data).put("status", false))
}

fun personJson(id: String) = JSONObject().put("id", id).put("name", "Person $id")

/** A registered user whose primary person is [id]. */
fun signInAs(id: String) {
    AccountManager.setRegisterState(2)
    AccountManager.saveUser(JsonModel.fromJson(JSONObject().put("people", JSONArray().put(personJson(id))), Family::class.java))
}
