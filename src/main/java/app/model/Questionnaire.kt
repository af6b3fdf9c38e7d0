/*
 * Holds a versioned form and its questions as a MapObject.
 */
package app.model

class Questionnaire : MapObject() {
    val version: Int = 0
    val form: String = ""
    val questions = ArrayList<FormQuestion>()
}
