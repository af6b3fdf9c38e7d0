/*
 * JSON model of a question with a tag, a title and a list of item strings.
 */
package app.model

import app.network.JsonModel

class Question : JsonModel() {
    val tag: String = ""
    val title: String = ""
    val items: ArrayList<String> = arrayListOf()
}
