package app.base

import bus.Bus

import notification.NotificationBuilder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo

import com.cyvivik.zplus.R

import java.util.logging.Level

/**
 * Null resource ids leave the notification title or text unset.
 */
abstract class ForegroundService(
    private val contentResId: Int?,
    private val titleResId: Int?
) : Service() {

    private val channelNameRes = R.string.splash_name_en
    private val notificationId = 1

    override fun onCreate() {
        super.onCreate()
        // The channel id and its visible name are the same string.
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
        val pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationBuilder(this, channelId).apply {
            contentText = NotificationBuilder.limitCharSequenceLength(contentResId?.let { getString(it) })
            contentTitle = NotificationBuilder.limitCharSequenceLength(titleResId?.let { getString(it) })
            contentIntent = pendingIntent
        }
        builder.notification.apply {
            // Alerts only on the first post, not on each update with the same id.
            flags = flags or Notification.FLAG_ONLY_ALERT_ONCE
            icon = R.drawable.ic_notifi_service
        }
        // Called from onCreate so the service is foreground before any start command is handled.
        startForeground(
            notificationId,
            builder.build(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        )
        Bus.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(STOP_FOREGROUND_REMOVE)
        // Unregister this service from the event bus.
        val bus = Bus.getInstance()
        // Locks the bus so registering or posting cannot touch these lists during removal.
        synchronized(bus) {
            val subscribedTypes = bus.typesBySubscriber[this]
            if (subscribedTypes != null) {
                for (eventType in subscribedTypes) {
                    val subscriptions = bus.subscriptionsByEventType[eventType]
                    if (subscriptions != null) {
                        var size = subscriptions.size
                        var i = 0
                        while (i < size) {
                            val subscription = subscriptions[i]
                            if (subscription.subscriber === this) {
                                // Flagged inactive so a post already holding this subscription
                                // skips it.
                                subscription.active = false
                                subscriptions.removeAt(i)
                                // Steps back after removeAt, since the next element shifts into
                                // index i.
                                i--
                                size--
                            }
                            i++
                        }
                    }
                }
                // Dropped after every type is cleared; a second call only logs a warning.
                bus.typesBySubscriber.remove(this)
            } else {
                bus.logger.log(
                    Level.WARNING,
                    "Subscriber to unregister was not registered before: $javaClass"
                )
            }
        }
    }
}
