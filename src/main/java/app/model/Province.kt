/*
 * Derives a province's latest patient count and its change from the stored series.
 */
package app.model

import app.network.JsonModel

class Province : JsonModel() {
    val name = ""

    private val patients = ArrayList<Int>()

    fun getLatestCount(): Int {
        return if (patients.isEmpty()) 0 else patients[patients.size - 1]
    }

    /**
     * For [10, 15, 22] this gives 7, and a single entry [5] returns 5.
     */
    fun getNewPatients(): Int {
        return if (patients.size > 1) getLatestCount() - patients[patients.size - 2] else getLatestCount()
    }
}
