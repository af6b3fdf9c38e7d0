package ir.prividex.android

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/** Does the host's part that Robolectric skips: installs the manifest's providers before onCreate. */
class TestCorona : Corona() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        super.onCreate()
    }
}
