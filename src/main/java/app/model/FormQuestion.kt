/*
 * A form question with its answer options; selectedItem is its only writable field.
 */
package app.model

import app.network.JsonModel

class FormQuestion : JsonModel() {
    val name = ""
    val title = ""
    val answers = ArrayList<Answer>()
    var selectedItem = ""

    class Answer : JsonModel() {
        val id = ""
        val title = ""
    }
}
