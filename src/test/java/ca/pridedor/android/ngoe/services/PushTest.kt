/*
 * Drives the Firebase messaging service under Robolectric and checks what reaches the system
 * notification manager and the login request. Each message goes straight to onMessageReceived on a
 * freshly created service. The test then reads the one posted notification from the shadow
 * manager, its channel, and the intent a tap would fire. A token given to onNewToken is checked
 * only through the next member login, whose posted body must carry it. So the token has to outlive
 * the service instance that received it.
 */
package ca.pridedor.android.ngoe.services

import android.app.Notification
import android.app.NotificationManager

import ca.pridedor.android.ngoe.StartActivity
import ca.pridedor.android.ngoe.TestSupport
import ca.pridedor.android.ngoe.viewControllers.MainFlows
import ca.pridedor.android.ngoe.viewControllers.NotificationEventActivity

import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The application's real manager: shadowOf(manager) exposes every posted notification, and
     * cancelAll through it clears that list between the two cases.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() = TestSupport.setUp()

    /**
     * Builds and creates a new service on each call, so nothing held on one instance carries into
     * the next message.
     */
    private fun service() = Robolectric.buildService(PridedorFirebaseMessagingService::class.java).create().get()

    @Test
    fun messageWithLocationOpensItsScreenElseStart() {
        service().onMessageReceived(RemoteMessage("sender",
                mapOf("location" to "EventDetailMainView", "nid" to "101"),
                RemoteMessage.Notification("Assembly reminder", "Tonight at six")))
        // single() fails if the service posted no notification or more than one.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Assembly reminder", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Tonight at six", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The channel named by the notification must already exist in the manager, so the service
        // has to register it before posting.
        assertNotNull(manager.getNotificationChannel(posted.channelId))
        // savedIntent is the Intent wrapped inside the tap's PendingIntent; with a location and
        // nid in the data, it targets the notification event screen and carries nid under
        // NotificationId.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(NotificationEventActivity::class.java.name, tap.component!!.className)
        assertEquals("101", tap.getStringExtra("NotificationId"))

        // a message without data opens the start screen
        manager.cancelAll()
        // Empty data and a null notification payload must still post a notification, whose tap
        // falls back to the start screen with no id extra.
        service().onMessageReceived(RemoteMessage("sender", emptyMap(), null))
        val plain = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(StartActivity::class.java.name, plain.component!!.className)
        assertFalse(plain.hasExtra("NotificationId"))
    }

    @Test
    fun newTokenIsSentWithTheNextLogin() {
        service().onNewToken("push-token-1")
        MainFlows.logInMember()
        // The token is read back from the last login.php body, under the key devicetoken.
        assertEquals("push-token-1", TestSupport.backend.posted("login.php").last().get("devicetoken").asString)
    }
}
