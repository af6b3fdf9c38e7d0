/*
 * Maps the JSON view kinds "text" and "switch" to the Android classes TextView and Switch.
 */
package app.analytics.goal

import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.squareup.moshi.Json
import kotlin.reflect.KClass

internal enum class ViewType(val type: KClass<out View>) {
    @Json(name = "text") TEXT_VIEW(TextView::class),
    @Json(name = "switch") SWITCH(Switch::class)
}
