/*
 * Describes a family account and answers permission questions by scanning its permission strings;
 * most checks match substrings, so one entry can satisfy several checks.
 */
package app.model

import app.network.JsonModel

class Family : JsonModel() {
    private val id = ""
    val phoneNumber = ""
    val people = ArrayList<Person>()

    private val permissions = ArrayList<String>()
    private val isMedic = false

    fun isMedic() = isMedic

    fun hasNationalIdBarcodeCheck(): Boolean {
        for (permission in permissions)
            if (permission.contains("national_id_barcode_check"))
                return true
        return false
    }

    /**
     * Any permission containing "maps_" counts, so both "maps_view" and "maps_edit" match, and an
     * empty list gives false.
     */
    fun hasMapsPermission(): Boolean {
        for (permission in permissions)
            if (permission.contains("maps_"))
                return true
        return false
    }
    fun hasMoraghebSalamat(): Boolean {
        for (permission in permissions)
            if (permission.contains("moragheb_salamat"))
                return true
        return false
    }

    fun canViewHealthEventHistory(): Boolean {
        for (permission in permissions)
            if (permission.contains("health_event_history"))
                return true
        return false
    }

    /**
     * Unlike the other checks, this asks whether the given list holds any of this family's
     * permissions, using exact equality rather than substrings.
     */
    fun hasAnyPermission(permission: ArrayList<String>): Boolean {
        for (item in permissions)
            if (permission.contains(item))
                return true
        return false
    }

    fun hasSpecifySuspect():Boolean{
        for (permission in permissions)
            if (permission.contains("specify_suspect"))
                return true
        return false
    }
}
