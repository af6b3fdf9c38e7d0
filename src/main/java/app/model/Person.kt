/*
 * Holds a person's identity, body measurements and health data, and maps the numeric healthState
 * onto icons, colors, texts and images for display.
 */
package app.model

import app.network.JsonModel
import app.util2.AppContextHolder
import ir.prividex.android.R

class Person : JsonModel() {

    val id: String = ""
    val name: String = ""
    val nationalId: String = ""
    val phoneNumber: String = ""


    private var healthState: Int = 0
    val checkupOverdue: Boolean = false
    private var healthMessage: String = ""
    private var uniqueId: String = ""
    val weight: Int = 0
    val height: Int = 0
    val riskGroup: Int = 0

    val recentHealthEvents  = ArrayList<EventRecord>()

    /**
     * Every mapping below singles out only SUSPICIOUS and INFECTED; HEALTHY, the default 0 and any
     * unknown value all share the healthy resources.
     */
    val healthStateIcon: Int
        get() = when (healthState) {
            Person.SUSPICIOUS -> R.drawable.icon_mask_shape_yellow
            Person.INFECTED -> R.drawable.icon_mask_shape_primary
            else -> R.drawable.icon_mask_shape_accent
        }

    val healthStateColor: Int
        get() = when (healthState) {
            Person.SUSPICIOUS -> R.color.orange
            Person.INFECTED -> R.color.red
            else -> R.color.green2
        }

    val description: String
        get() {
            // A non-empty healthMessage overrides the state-based text; otherwise the default
            // string comes from the app context, and a null context yields an empty string.
            if (healthMessage.isNotEmpty())
                return healthMessage
            else {
                val defaultText = when (healthState) {
                    SUSPICIOUS -> R.string.suspicious_description
                    INFECTED -> R.string.infected_description
                    else -> R.string.healthy_description
                }
                return AppContextHolder.context?.getString(defaultText) ?: ""
            }
        }

    val healthStateImage: Int
        get() = when (healthState) {
            SUSPICIOUS -> R.drawable.icon_warning_orange
            INFECTED -> R.drawable.icon_error_red
            else -> R.drawable.icon_like_green
        }


    val healthStateDescription: Int
        get() = when (healthState) {
            SUSPICIOUS -> R.string.suspicious
            INFECTED -> R.string.infected
            else -> R.string.healthy
        }

    /**
     * True when either dimension is zero, for example height 175 with weight 0.
     */
    val isMeasurementMissing: Boolean
    get() = height == 0 || weight == 0

    /**
     * These are the codes that healthState is compared against; HEALTHY has no branch of its own
     * in the getters.
     */
    companion object {
        const val INFECTED = 3
        const val SUSPICIOUS = 2
        const val HEALTHY = 1
    }
}
