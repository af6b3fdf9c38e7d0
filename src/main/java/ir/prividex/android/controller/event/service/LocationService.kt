/*
 * Runs a started, non-bindable service that requests GPS updates and passes them to a
 * LocationUpdateListener built around this service. onCreate posts a foreground notification on
 * Android O and later, marks the service running, fires onStateChangedCallback, and registers the
 * listener only when fine-location permission is granted. onDestroy clears the flag, fires the
 * callback again and unregisters the listener. The companion fields are shared by every caller in
 * the process.
 */
package ir.prividex.android.controller.event.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder

import androidx.core.content.ContextCompat

import app.util2.AppContextHolder
import app.util2.getBoolean2

import app.config.ApiConfig
import app.covid.android.controller.event.location.LocationUpdateListener

import ir.prividex.android.R
import ir.prividex.android.controller.home.HomePage

class LocationService : Service() {
    companion object {
        var isRunning: Boolean = false
        val UPDATE_INTERVAL_MS = if (!ApiConfig.isProduction) 300000 else 20000 // in millis
        var onStateChangedCallback: Runnable? = null
        var onStartCallback: Runnable? = null

        fun isLocationServiceEnabled() = getBoolean2("location_service_state")
    }

    var locationListener: LocationListener? = null
    var lastLocation: Location? = null
    private var locationManager: LocationManager? = null

    override fun onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "mask"
            // The channel ID doubles as the user-visible channel name.
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT)

            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)

            val intent = Intent(applicationContext, HomePage::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Tapping the notification opens HomePage with R.id.action_me under the "page" extra.
            intent.putExtra("page", R.id.action_me)

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
            // FLAG_IMMUTABLE keeps the receiver from altering it.
            val notification = Notification.Builder(applicationContext, CHANNEL_ID)
                .setContentText(getString(R.string.location_service_running))
                .setSmallIcon(R.drawable.icon_my_location_white)
                .setContentIntent(PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .build()
            startForeground(1234124, notification)
        }
        // This runs before the permission check, so isRunning becomes true and the callback fires
        // even when no updates get requested.
        isRunning = true
        onStateChangedCallback?.run()

        if (ContextCompat.checkSelfPermission(AppContextHolder.context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return

        locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val listener = LocationUpdateListener(this)
        locationListener = listener
        try {
            // The provider sends an update no more often than UPDATE_INTERVAL_MS, and only after
            // at least 50 metres of movement.
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS.toLong(), 50F, listener)
        } catch (e: Exception) {
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        isRunning = false
        onStateChangedCallback?.run()

        // The listener stays null when permission was missing, so removeUpdates is skipped then.
        locationListener?.let { locationManager?.removeUpdates(it) }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // After a kill, the system recreates the service with a null intent. That runs onCreate
        // again, which re-registers the listener.
        return START_STICKY
    }
}
