/*
 * Filled from server JSON through JsonModel. Every field is a string that defaults to empty.
 */
package ir.prividex.android.model.model

import app.network.JsonModel

/**
 * A post: its content is HTML, its source a link and its create time GMT ("yyyy-MM-dd'T'HH:mm:ss").
 */
class Post : JsonModel() {
    var title = ""
    var image = ""
    var source = ""
    var content = ""
    var createTime = ""
}
