/*
 * JSON model of one feature switch, enabled by default with an empty message.
 */
package app.model

import app.network.JsonModel

class FeatureToggle : JsonModel() {
    val isEnable: Boolean = true
    val message: String = ""
}
