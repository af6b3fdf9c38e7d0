/*
 * Sets up process-wide singletons when the application process is created, before any activity
 * runs. It stores the application context and configures the HTTP client with a filter that
 * accepts only successful responses and a handler that ignores them. Then it configures the
 * account client and JSON naming, and asks Firebase for the instance ID token. It also registers a
 * process lifecycle observer. Each time the app comes to the foreground, that observer triggers an
 * event sync, a refresh of the user if stale, and a config download. A successful token result is
 * saved together with the device's Android ID before device info is synced.
 */
package ir.prividex.android

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.config.ApiConfig
import app.account.api.AccountManager
import app.account.api.ConfigDataCallback
import app.account.api.ConfigEndpoints
import app.events.sync.EventRepository
import app.manifest.Brimevio
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import app.util2.AppContextHolder
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.putString2
import android.app.Application

open class Corona : Application() {
    override fun onCreate() {
        super.onCreate()
        // initMessaging runs first, so the context holder is already filled when initCore, the
        // token request and the lifecycle observer run.
        initMessaging()
        initCore()
        fetchFirebaseToken()
        initLifeCycle()
    }

    fun initCore() {
        AccountManager.shared.configureClient()
        ApiConfig.instance.configureJsonNaming()
    }

    fun fetchFirebaseToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenListener)
    }

    fun initMessaging() {
        AppContextHolder.context = this
        HttpClient.instance
            .configure("message_fa", MessageFilter, MessageHandler)
    }

    fun initLifeCycle(){
        // ProcessLifecycleOwner sends ON_START when the first activity of the process becomes
        // visible. The sync and refresh therefore run once per return to the foreground, not once
        // per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onMoveToForeground() {
                EventRepository.instance.trySync(false)
                AccountManager.shared.refreshUserIfStale(false, null)
                HttpClient.instance.getAsync(ConfigEndpoints.configUrl, ConfigDataCallback(null))
            }
        })
    }

    object MessageFilter : (ApiResponse) -> Boolean {
        override fun invoke(response: ApiResponse): Boolean {
            return response.isSuccessful
        }
    }

    object MessageHandler : (String, ApiResponse) -> Unit {
        override fun invoke(origin: String, response: ApiResponse) {}
    }

    object TokenListener : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            // A failed token task is dropped with no retry here, so nothing is stored and device
            // info is not synced.
            if (!task.isSuccessful) {
                return
            }

            // A null result or null token skips the whole block, so the stored token and device ID
            // are never overwritten with nothing.
            task.result?.token?.let { token ->
                ApiConfig.instance.isProduction // to make sure it is created

                // Both values are written before syncDeviceInfo is called.
                putString2("local_firebase_token", token)
                putString2("local_device_id", Brimevio.getAndroidId())
                AccountManager.shared.syncDeviceInfo()
            }
        }
    }
}
