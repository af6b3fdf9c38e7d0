/*
 * Filled from JSON through JsonModel. post stays null unless it is set, and isAnswered only reads
 * answered.
 */
package ir.prividex.android.model.model

import app.network.JsonModel

/**
 * A question sent by the user and its answer; helpful is 1 (appropriate), 2 (inappropriate) or 0.
 */
class Question : JsonModel() {
    var id = 0
    var title = ""
    var text = ""
    var answer = ""
    var answered = false
    var helpful = 0
    var post: Post? = null

    fun isAnswered() = answered
}
