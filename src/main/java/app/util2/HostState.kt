/*
 * Several alias names for one check: each returns isValid, so all of them agree for any host.
 */
package app.util2

import app.network.ApiHost

/**
 * Whether a host still has a live activity to show its loading state on (as ApiHost.isValid in
 * ActivityUtils.kt); callers use it under these names.
 */
object ActivityUtils {
    /**
     * A host whose getActivity is null gives false without isOnline being asked, since && stops
     * early.
     */
    @JvmStatic
    fun isValid(host: ApiHost) = host.getActivity() != null && host.isOnline()

    @JvmStatic
    fun isLoading(host: ApiHost) = isValid(host)

    @JvmStatic
    fun isHostLoading(host: ApiHost) = isValid(host)

    @JvmStatic
    fun isActivityAlive(host: ApiHost) = isValid(host)

    @JvmStatic
    fun isActivityLoading(host: ApiHost) = isValid(host)
}
