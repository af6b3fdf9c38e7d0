/*
 * Lists, as one interface that extends Component, the shared services the rest of the code can
 * fetch: message delivery, preferences and storage, network and device information, configuration,
 * time sources and task scheduling. Each getter takes no arguments and returns one object, so
 * callers depend only on this interface and not on how those objects are built. The two start
 * methods are the only members that take input; they pass a registration or upstream sender task
 * to whatever implements the interface.
 */
package app.component

import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import app.manifest.ComponentRegistry
import app.manifest.ManifestConfig
import app.manifest.MessageStore
import app.manifest.NetworkManager
import app.manifest.RetryPolicy
import app.manifest.SenderRegistry
import app.messaging.fcm.AdvertisingIdProvider
import app.messaging.fcm.FcmComponents
import app.messaging.fcm.TimeProvider
import app.tasks.worker.TaskQueue
import sdk.push.core.utils.AppInfoProvider
import sdk.push.core.utils.Clock
import sdk.push.core.utils.JsonParser
import sdk.push.core.utils.PersistentStore
import sdk.push.core.utils.SdkStorage
import sdk.push.core.utils.Validator
import sdk.push.core.tasks.AppLifecycleManager
import sdk.push.core.tasks.Component
import sdk.push.core.tasks.SdkConfig
import sdk.push.core.firebase.FirebaseTokenProvider
import sdk.push.core.messaging.DeviceInfoProvider
import sdk.push.core.messaging.NetworkInfoHelper
import sdk.push.core.messaging.PostOffice
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.tasks.RegistrationTask
import co.brimevio.plus.tasks.UpstreamSenderTask
import co.brimevio.plus.utils.HttpUtils

internal interface AppComponent : Component {
    fun fcmComponents(): FcmComponents
    /**
     * Preferences, persistentStore and storage are three separate accessors of different types, so
     * check which one a caller reads before moving data between them.
     */
    fun sharedPreferences(): SharedPreferences
    fun postOffice(): PostOffice
    fun context(): Context
    fun manifestConfig(): ManifestConfig
    fun componentRegistry(): ComponentRegistry
    /**
     * Fully qualified here, but this is the same MessageStore type as the import above.
     */
    fun messageStore(): app.manifest.MessageStore
    fun networkManager(): app.manifest.NetworkManager
    /**
     * TimeProvider and Clock below are two distinct time types from different packages; a caller
     * gets whichever one it asks for.
     */
    fun timeProvider(): TimeProvider
    fun lifecycle(): BrimevioLifecycle
    fun sdkConfig(): SdkConfig
    fun jsonParser(): JsonParser
    fun taskQueue(): TaskQueue
    fun appInfoProvider(): AppInfoProvider
    fun senderRegistry(): SenderRegistry
    fun networkInfo(): NetworkInfoHelper
    /**
     * Returns nothing, so a caller cannot observe from here whether the task started.
     */
    fun startUpstreamSender(task: UpstreamSenderTask)
    fun startRegistration(task: RegistrationTask)
    fun httpUtils(): HttpUtils
    fun telephonyManager(): TelephonyManager
    fun advertisingIdProvider(): AdvertisingIdProvider
    fun deviceInfoProvider(): DeviceInfoProvider
    fun firebaseTokenProvider(): FirebaseTokenProvider
    fun appLifecycleManager(): AppLifecycleManager
    fun retryPolicy(): RetryPolicy
    fun persistentStore(): PersistentStore
    fun storage(): SdkStorage
    fun validator(): Validator
    fun clock(): Clock
}
