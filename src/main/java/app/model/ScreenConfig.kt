/*
 * Holds extra button hints and the permission names tied to the record-result button.
 */
package app.model

import app.network.JsonModel

class ScreenConfig : JsonModel() {
    val extraButtons = ArrayList<PermissionHint>()
    val recordResultButtonOnPermission = ArrayList<String>()
}
