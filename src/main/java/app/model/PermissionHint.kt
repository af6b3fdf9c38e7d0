/*
 * JSON model of a hint with an id, a title and a list of permission strings, all empty by default.
 */
package app.model

import app.network.JsonModel

class PermissionHint : JsonModel() {
    val id: String = ""
    val title: String = ""
    val showOnPermission: ArrayList<String> = arrayListOf()
}
