/*
 * Finds a fragment's name for the running app version. The version code is read once at
 * construction and used as the key into namesByVersion. The result is null if the version or the
 * entry is missing.
 */
package app.analytics.goal

import app.core.AppInfoProvider
import co.brimevio.plus.analytics.goal.GoalMessageFragmentInfo

internal class VersionedFragmentNameResolver(applicationInfoHelper: AppInfoProvider) {

    val appVersion: Long? = applicationInfoHelper.getVersionCode()

    fun getFragmentNameForVersion(goalMessageFragmentInfo: GoalMessageFragmentInfo): String? {
        return appVersion?.let {
            goalMessageFragmentInfo.namesByVersion[it]
        }
    }
}
