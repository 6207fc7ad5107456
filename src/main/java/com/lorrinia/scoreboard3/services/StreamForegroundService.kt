/*
 * Keeps the process in the foreground while a stream is live. A start intent posts an ongoing
 * low-importance notification, promotes the service with it, and acquires a partial wake lock and
 * a high-performance Wi-Fi lock, each only if not already held. A stop intent or onDestroy runs
 * releaseLocks, which nulls both fields so a later start acquires fresh locks. onCreate must
 * register the channel before onStartCommand posts to the same channel id, and both notification
 * actions open ScoreboardActivity rather than calling the service directly.
 */
package com.lorrinia.scoreboard3.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.ui.ScoreboardActivity

/**
 * Foreground service that stays alive while a stream is active.
 *
 * While streaming it holds a partial WakeLock and a WifiLock, and it displays
 * a persistent notification so the user knows streaming is in progress.
 */
class StreamForegroundService : Service() {

    companion object {
        private const val notificationId = 1001
        private const val actionStart = "com.lorrinia.scoreboard3.action.STREAM_START"
        private const val actionStop = "com.lorrinia.scoreboard3.action.STREAM_STOP"
        private const val extraTitle = "extra_stream_title"
        private const val defaultFlags = 0
        /**
         * Request code 1 keeps the stop PendingIntent apart from the tap PendingIntent, which uses
         * request code 0.
         */
        private const val stopRequestCode = 1
    }

    /**
     * Null means this service holds no lock, so a repeated start intent reuses the held locks
     * instead of acquiring a second pair.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    override fun onCreate() {
        super.onCreate()
        // The id "playcam_stream_channel" must match the one passed to NotificationCompat.Builder,
        // or the notification would target a channel that was never created.
        val notificationChannel = NotificationChannel(
            "playcam_stream_channel",
            getString(R.string.stream_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW, // LOW = no sound, visible in shade
        ).apply {
            description = getString(R.string.stream_notification_channel_desc)
            setShowBadge(false)
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any other action falls through and does nothing.
        when (intent?.action) {
            actionStart -> {
                // A start intent without the title extra shows the generic live string as the
                // notification text.
                val streamKeyTitle = intent.getStringExtra(extraTitle)
                    ?: getString(R.string.stream_notification_live)

                Log.i("StreamForegroundSvc", "Stream foreground service starting: $streamKeyTitle")

                // Tapping the notification opens the app.
                val tapIntent = Intent(this, ScoreboardActivity::class.java).apply {
                    // CLEAR_TOP with SINGLE_TOP reuses a running ScoreboardActivity and delivers
                    // the intent to it, instead of stacking a second copy.
                    this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                val tapPendingIntent = PendingIntent.getActivity(
                    this, 0, tapIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )

                // Stop goes to the scoreboard, which ends the live stream and then stops this service.
                val stopIntent = Intent(this, ScoreboardActivity::class.java).apply {
                    action = actionStop
                    this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                val stopPendingIntent = PendingIntent.getActivity(
                    this, stopRequestCode, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )

                // Building notification
                val notification = NotificationCompat.Builder(this, "playcam_stream_channel").apply {
                    setSmallIcon(R.drawable.ic_notification_live)
                    setContentTitle(getString(R.string.stream_notification_title))
                    setContentText(streamKeyTitle)
                    setOngoing(true)
                    setContentIntent(tapPendingIntent)
                    // Icon 0 adds the stop action with text only.
                    addAction(0, getString(R.string.stream_notification_stop_action), stopPendingIntent)
                    setPriority(NotificationCompat.PRIORITY_LOW)
                    setCategory(NotificationCompat.CATEGORY_SERVICE)
                }.build()

                // Promote to foreground service.
                startForeground(notificationId, notification)

                // Acquire partial WakeLock: keeps CPU running even when screen is off / activity is paused, but allows the display to sleep.
                if (wakeLock == null) {
                    val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                    wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "playcam:streaming"
                    ).apply {
                        // 6 × 60 × 60 × 1000 = 21,600,000 ms, so the CPU lock lapses by itself
                        // after six hours even if no stop intent ever arrives.
                        acquire(6 * 60 * 60 * 1000L) // 6 hours max
                    }
                    Log.d("StreamForegroundSvc", "WakeLock acquired")
                }

                // Acquire a high-performance WifiLock.
                if (wifiLock == null) {
                    val wm = applicationContext
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager
                    // High-performance mode keeps the Wi-Fi radio out of power saving while the
                    // stream uploads.
                    wifiLock = wm.createWifiLock(
                        WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        "playcam:streaming_wifi"
                    ).apply { acquire() }
                    Log.d("StreamForegroundSvc", "WifiLock acquired")
                }
            }

            actionStop -> {
                Log.i("StreamForegroundSvc", "Stream foreground service stopping")
                releaseLocks()
                // Removing the notification and then calling stopSelf leads to onDestroy, which
                // calls releaseLocks a second time; that call is harmless because both fields are
                // already null.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // The service is not recreated after the process is killed, so the locks come back only
        // when a new start intent arrives.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        releaseLocks()
        super.onDestroy()
    }

    // Locks
    private fun releaseLocks() {
        // The isHeld check skips a wake lock whose timeout already released it. Each lock has its
        // own try block, so a failure on one still releases the other, and both fields are cleared
        // either way.
        try { wakeLock?.takeIf { it.isHeld }?.release() }
        catch (e: Throwable) { Log.w("StreamForegroundSvc", "WakeLock release error", e) }
        wakeLock = null

        try { wifiLock?.takeIf { it.isHeld }?.release() }
        catch (e: Throwable) { Log.w("StreamForegroundSvc", "WifiLock release error", e) }
        wifiLock = null

        Log.d("StreamForegroundSvc", "Locks released")
    }
}
