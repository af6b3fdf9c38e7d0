/*
 * Holds three integer series for patients, deaths and recoveries, and derives each series' last
 * value and its change from the entry before.
 */
package app.model

import app.network.JsonModel

class PatientStats : JsonModel() {
    val patients: ArrayList<Int> = arrayListOf()
    val dead: ArrayList<Int> = arrayListOf()
    val recovered: ArrayList<Int> = arrayListOf()

    /**
     * Last entry of the series, or 0 when it is empty; the patients and recovered getters follow
     * the same rule.
     */
    fun getLatestDead(): Int {
        if (dead.isEmpty()) {
            return 0;
        }
        return dead[dead.size - 1]
    }

    /**
     * Difference of the last two entries; with one entry it returns that entry, with none 0.
     * Example: dead = [10, 14, 20] gives 6, and [7] gives 7.
     */
    fun getDailyDeaths(): Int {
        if (dead.size <= 1) {
            return getLatestDead()
        }
        return getLatestDead() - dead[dead.size - 2]
    }

    fun getLatestPatients(): Int {
        if (patients.isEmpty()) {
            return 0;
        }
        return patients[patients.size - 1]
    }

    fun getDailyPatients(): Int {
        if (patients.size <= 1) {
            return getLatestPatients()
        }
        return getLatestPatients() - patients[patients.size - 2]
    }

    fun getLatestRecovered(): Int {
        if (recovered.isEmpty()) {
            return 0;
        }
        return recovered[recovered.size - 1]
    }

    fun getDailyRecovered(): Int {
        if (recovered.size <= 1) {
            return getLatestRecovered()
        }
        return getLatestRecovered() - recovered[recovered.size - 2]
    }

    /**
     * True only when all three series have at least one entry.
     */
    fun hasData(): Boolean {
        return patients.isNotEmpty() && dead.isNotEmpty() && recovered.isNotEmpty()
    }
}
