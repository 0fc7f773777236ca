/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a system
 * notification. onMessageReceived logs the message, then hands it to showNotificationNow. That
 * method picks a target activity from the data payload's "location" key, wraps it in a one-shot
 * PendingIntent and posts the notification under a random id. onNewToken stores a changed
 * registration token through SessionManager. Subclasses can override showNotificationNow and
 * generateRandomNumber to change the routing or the id scheme.
 */
package template.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.StartActivity
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.paymentsModule.TabbedPaymentActivity
import ca.pridedor.android.ngoe.viewControllers.DocumentViewerActivity
import ca.pridedor.android.ngoe.viewControllers.DynamicFormActivity
import ca.pridedor.android.ngoe.viewControllers.NotificationEventActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

abstract class PridedorFirebaseMessagingServiceTemplate : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MessagingService"
        private const val NOTI_EXTRA_ID = "NotificationId"
        private const val NOTIFICATION_CHANNEL_ID = "noti_channel_id_1"
    }

    //If the application is in the foreground all messages are handled here.
    //If the application is in the background:
    //-the messages with the "notification" block handled by the system tray.
    //-those without a "notification" block are handled here.
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.d(TAG, "From " + remoteMessage!!.from)

        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message Data Payload: " + remoteMessage.data)
        }

        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }
        // Every message that reaches this point is shown, whether or not it has a data block or a
        // notification block. Without a notification block, the title and body are null.
        showNotificationNow(remoteMessage)
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        val sessionManager = SessionManager(applicationContext)
        // Writes only when the token differs from the stored one, so a repeated token leaves the
        // session as it is.
        if (token != sessionManager.getNotificationToken()) {
            sessionManager.setNotificationToken(token)
        }
    }

    open fun showNotificationNow(remoteNotification: RemoteMessage?) {
        // Create an explicit intent for an Activity in your app
        var intent: Intent

        // An empty data map skips routing and opens StartActivity without an id extra.
        if (remoteNotification!!.data.isNotEmpty()) {
            val location = remoteNotification.data["location"]
            val nid: String? = remoteNotification.data["nid"]

            // Each known location opens its screen with the "nid" value under the NotificationId
            // extra, and a missing nid is put as null. An unknown or absent location falls back to
            // StartActivity with no extra.
            intent = when (location) {
                "PaymentDetailMainView" -> Intent(this, TabbedPaymentActivity::class.java).apply {
                    putExtra(NOTI_EXTRA_ID, nid)
                }

                "EventDetailMainView" -> Intent(this, NotificationEventActivity::class.java).apply {
                    putExtra(NOTI_EXTRA_ID, nid)
                }

                "DocumentMainView" -> Intent(this, DocumentViewerActivity::class.java).apply {
                    putExtra(NOTI_EXTRA_ID, nid)
                }

                "FormsMainView" -> Intent(this, DynamicFormActivity::class.java).apply {
                    putExtra(NOTI_EXTRA_ID, nid)
                }

                else -> Intent(this, StartActivity::class.java)
            }
        }
        else {
            intent = Intent(this, StartActivity::class.java)
        }

        // If the target activity is already in the task, the activities above it are cleared and
        // it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The expanded view shows the full body and title.
        val style = NotificationCompat.BigTextStyle().apply<NotificationCompat.BigTextStyle> {
            bigText(remoteNotification.notification?.body)
            setBigContentTitle(remoteNotification.notification?.title)
        }

        // This one value serves as both the PendingIntent request code and the notification id.
        // Because PendingIntent matching ignores extras, different codes keep each notification's
        // intent and its nid apart. A repeated id replaces the earlier notification.
        val notificationId = generateRandomNumber()

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Values are in milliseconds: wait 1000, vibrate 1000, then pause 1000.
        val pattern = longArrayOf(1000, 1000, 1000)

        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setColor(ContextCompat.getColor(this, R.color.colorNotificationIcon))
            .setContentTitle(remoteNotification.notification?.title)
            .setContentText(remoteNotification.notification?.body)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setStyle(style)
            .setVibrate(pattern)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)

        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Oreo and later the channel must exist before notify. Creating it again with the
            // same id on each message does not add a second channel.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Notification Channel",
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }

        notificationManager.notify(notificationId, builder.build())
    }

    open fun generateRandomNumber(): Int {
        val generator = Random()
        // nextInt(8999) returns 0 to 8998, so ids run from 1000 to 9998; for example, 0 gives 1000
        // and 8998 gives 9998. Each call builds a new Random, so draws are independent and repeats
        // can occur.
        return generator.nextInt(8999) + 1000
    }
}
