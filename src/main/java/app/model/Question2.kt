package app.model

import app.network.JsonModel

class Question2 : JsonModel() {
    val name = ""
    val title = ""
    val answers = ArrayList<Answer>()
    var selectedItem = ""

    class Answer : JsonModel() {
        val id = ""
        val title = ""
    }
}
