/*
 * Activity base that wraps its context with Calligraphy and pins the font scale to 1, so text size
 * ignores the user's system font setting.
 */
package app.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import ir.prividex.android.R
import uk.co.chrisjenx.calligraphy.CalligraphyConfig
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

@SuppressLint("Registered")
open class FontScaleActivity : BaseActivity() {

    /**
     * The wrapping is done here because attachBaseContext runs before onCreate and before any view
     * is inflated.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Installs the default font path as a global config, and this repeats on each onCreate.
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/FontRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        )

        // Ignore the system font scale
        val configuration = Configuration().apply {
            fontScale = 1f
        }
        DisplayMetrics().apply {
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(this)
            // scaledDensity becomes 1 × density. On a screen with density 2.0, 14sp therefore
            // draws as 28px whatever the system font scale is.
            this.scaledDensity = configuration.fontScale * this.density
            resources.updateConfiguration(configuration, this)
        }
    }
}
