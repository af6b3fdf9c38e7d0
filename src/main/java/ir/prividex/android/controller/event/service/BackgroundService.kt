/*
 * Runs location and Bluetooth tracking in a sticky service, keeping it in step with two boolean
 * preferences, "location_service_state" and "bluetooth_service_state". Activities change a flag
 * through the companion setters and then call updateService, which either starts the service or
 * stops it. Each start request and each destroy runs reloadServices, which registers or removes
 * the location listener and creates or stops the Bluetooth watch. It then runs stateCallback.
 * Companion fields such as isRunning and the callbacks are static, so they are shared by the whole
 * process.
 */
package ir.prividex.android.controller.event.service

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import ir.prividex.android.R
import ir.prividex.android.controller.home.HomePage
import ir.prividex.android.helper.BluetoothHelper
import app.config.ApiConfig
import ir.prividex.android.tracking.event.listener.BluetoothUpdateCallback
import ir.prividex.android.tracking.event.listener.LocationUpdateListener
import app.util2.AppContextHolder
import app.util2.getBoolean2
import app.util2.mainPreferences
import lib.common.helper.control.UpdateWatch

class BackgroundService : Service() {
    /**
     * Set only when updates were requested. A non-null locationListener is the guard that stops
     * duplicate registration across reloads.
     */
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    private var bluetoothHelper: BluetoothHelper? = null
    /**
     * Non-null exactly while a Bluetooth watch created by reloadServices is active.
     */
    private var bluetoothUpdateWatch: UpdateWatch? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        // Below API 26 no channel or foreground notification is created, so the service runs as a
        // plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationId = "mask"
            val channel = NotificationChannel(notificationId, "mask", NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
            val intent = Intent(applicationContext, HomePage::class.java)
            // CLEAR_TOP brings an existing HomePage to the front instead of stacking a new one,
            // and "page" selects what it shows.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("page", R.id.action_me)
            val notification: Notification = Notification.Builder(applicationContext, notificationId)
                .setContentText(getString(R.string.background_service_running))
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.icon_mask_shape_primary_with_mask
                    )
                )
                .setSmallIcon(R.drawable.ic_service)
                .setContentIntent(
                    PendingIntent.getActivity(
                        applicationContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .build()
            startForeground(1234321, notification)
        }
        // isRunning is set on every API level and stays true until onDestroy.
        isRunning = true
    }

    override fun onDestroy() {
        // Clearing isRunning first means stateCallback, run at the end of reloadServices, already
        // sees the stopped state.
        isRunning = false
        // When the service is stopped because both flags are off, this reload removes the location
        // updates and stops the Bluetooth watch.
        reloadServices()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every startService call lands here, so re-sending a start request is how changed flags
        // reach a running service.
        reloadServices()
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY
    }

    /**
     * Each branch acts only on a change: it creates what is missing or tears down what exists, so
     * repeated calls never register twice.
     */
    private fun reloadServices() {

        if (isLocationEnabled()) {
            if (locationListener == null) {
                val permission = ContextCompat.checkSelfPermission(
                    AppContextHolder.context!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                // Without the permission nothing is registered and locationListener stays null, so
                // a later reload tries again.
                if (permission == PackageManager.PERMISSION_GRANTED) {

                    locationManager = applicationContext.getSystemService(
                        Context.LOCATION_SERVICE
                    ) as LocationManager
                    locationListener = LocationUpdateListener()
                    try {
                        // Both providers feed the same listener with a 50 m minimum distance, and
                        // each request has its own try, so a failing provider does not block the
                        // other.
                        locationManager?.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            networkUpdateInterval,
                            50f,
                            locationListener!!
                        )
                    } catch (e: Exception) {

                    }
                    try {
                        locationManager?.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            gpsUpdateInterval, 50f,
                            locationListener!!
                        )
                    } catch (e: Exception) {

                    }
                }
            }
        } else {
            if (locationListener != null) {
                // removeUpdates unregisters this listener from every provider at once.
                locationManager?.removeUpdates(locationListener!!)
                locationListener = null
            }
        }

        if (isBluetoothEnabled()) {
            if (bluetoothUpdateWatch == null) {
                bluetoothUpdateWatch = UpdateWatch(
                    BluetoothUpdateCallback(this),
                    bluetoothInterval,
                    false
                )
            }
        } else {
            if (bluetoothUpdateWatch != null) {
                // detach the callback and stop the watch
                bluetoothUpdateWatch!!.callback = null
                bluetoothUpdateWatch!!.stopped = true
                // Dropping the reference lets the next enable build a fresh watch.
                bluetoothUpdateWatch = null
            }
        }
        if (stateCallback != null) {
            stateCallback!!.run()
        }
    }

    companion object {
        /**
         * In production 1000 * 60 * 5 = 300000 ms, otherwise 20000 ms.
         */
        private val gpsUpdateInterval: Long = if (ApiConfig.isProduction) {
            1000 * 60 * 5.toLong()
        } else {
            20000
        }

        private val networkUpdateInterval: Long = if (ApiConfig.isProduction) {
            // 1000 * 60 * 15 - 1000 = 899000 ms in production.
            1000 * 60 * 15.toLong() - 1000
        } else {
            20000
        }

        private val bluetoothInterval: Int = if (ApiConfig.isProduction) {
            1000 * 60 * 5 // 5 minute
        } else {
            // Outside production 1000 * 60 * 2 = 120000 ms.
            1000 * 60 * 2
        }

        var isRunning = false

        var lastLocation: Location? = null
        var previousLocation: Location? = null

        fun isBluetoothEnabled(): Boolean = getBoolean2("bluetooth_service_state")

        fun isLocationEnabled(): Boolean = getBoolean2("location_service_state")

        fun isAnyServiceEnabled() = isLocationEnabled() || isBluetoothEnabled()

        fun updateService(activity: Activity?) {
            // A null activity makes both branches do nothing.
            if (isAnyServiceEnabled()) {
                startAnyService(activity)
            } else {
                activity?.stopService(Intent(activity, BackgroundService::class.java))
            }
        }

        fun setBluetoothEnabled(enabled: Boolean) {
            mainPreferences().edit().putBoolean("bluetooth_service_state", enabled).apply()
        }

        fun setLocationEnabled(enabled: Boolean) {
            mainPreferences().edit().putBoolean("location_service_state", enabled).apply()
        }

        fun startAnyService(activity: Activity?) {
            // Guarded again because callers may call this directly, without going through
            // updateService.
            if (!isAnyServiceEnabled()) {
                return
            }
            activity?.startService(Intent(activity, BackgroundService::class.java))
        }

        fun stopBluetoothService(activity: Activity?) {
            // The flag is written before updateService reads it, so a service whose other flag is
            // still on keeps running and only reloads.
            setBluetoothEnabled(false)
            updateService(activity)
        }

        fun stopLocationService(activity: Activity?) {
            setLocationEnabled(false)
            updateService(activity)
        }

        var locationCallback: Runnable? = null
        var stateCallback: Runnable? = null
    }
}
