/*
 * JSON model of a versioned list of questions, version 0 and empty by default.
 */
package app.model

import app.network.JsonModel

class HealthQuestions : JsonModel() {
    val version: Int = 0
    val questions: ArrayList<Question> = arrayListOf()
}
