/*
 * Abstract service that promotes itself to a foreground service when created and registers on the
 * default EventBus. Creation makes a high-importance notification channel, builds the notification
 * from the optional title and text resources, then calls startForeground. On destroy it removes
 * that notification and unregisters from the bus.
 */
package app.base

import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo

import com.cyvivik.zplus.R


/**
 * A null id leaves that field of the notification empty.
 */
abstract class ForegroundService(
    private val contentResId: Int?,
    private val titleResId: Int?
) : Service() {

    private val channelNameRes = R.string.splash_name_en
    private val notificationId = 1

    override fun onCreate() {
        super.onCreate()
        // One string serves as the channel id, name and description.
        val channelId = getString(channelNameRes)

        val notificationManager =
            applicationContext.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel(
            channelId,
            getString(channelNameRes),
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationChannel.description = getString(channelNameRes)
        notificationManager.createNotificationChannel(notificationChannel)
        val notificationIntent = Intent()
        // Tapping the notification fires an empty, immutable intent.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, channelId).apply {
            setContentText(contentResId?.let { getString(it) })
            setContentTitle(titleResId?.let { getString(it) })
            setContentIntent(pendingIntent)
            setOnlyAlertOnce(true)
            setSmallIcon(R.drawable.ic_notifi_service)
        }
        // The media projection type must also be declared for this service in the manifest, or the
        // platform rejects the call.
        startForeground(
            notificationId,
            builder.build(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        )
        // EventBus rejects registration when the concrete class declares no subscriber methods.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // STOP_FOREGROUND_REMOVE also dismisses the notification posted under id 1.
        stopForeground(STOP_FOREGROUND_REMOVE)
        // Unregister this service from the event bus.
        EventBus.getDefault().unregister(this)
    }
}
