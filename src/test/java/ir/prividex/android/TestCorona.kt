/*
 * An Application used under Robolectric that creates each content provider listed in the manifest
 * before the app's own start-up runs.
 */
package ir.prividex.android

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import org.robolectric.Robolectric

/** Does the host's part that Robolectric skips: installs the manifest's providers before onCreate. */
class TestCorona : Corona() {
    override fun onCreate() {
        // FileProvider keeps its paths in a static cache, while each test has its own data directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Providers are built and created before super.onCreate, so the start-up code can already
        // use them.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        super.onCreate()
    }
}
