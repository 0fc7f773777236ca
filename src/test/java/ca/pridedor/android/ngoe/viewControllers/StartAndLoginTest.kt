/*
 * Robolectric tests for the start screen's routing and for member and guest login. start() builds
 * StartActivity with a given intent and returns the first activity it launches. Each check
 * therefore reads where the app goes: to login when nothing usable is stored, to the dashboard
 * after a stored member or guest logs in again, or to a notification's event screen. The member
 * checks also inspect what the backend received, separating the posted form from the query string.
 * The failure checks cover empty fields, a refused password and an unreachable backend.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.StartActivity
import ca.pridedor.android.ngoe.TestSupport
import ca.pridedor.android.ngoe.database.SQLiteHandler
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.viewControllers.MainFlows.nextStarted

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.setUp()

    /**
     * The default intent has no extras, which is the plain launch case; nextStarted waits for a
     * start that may come only after a backend call.
     */
    private fun start(intent: Intent = Intent(context, StartActivity::class.java)) =
            nextStarted(Robolectric.buildActivity(StartActivity::class.java, intent).setup().get())

    @Test
    fun withoutStoredSessionStartOpensLogin() {
        assertEquals(LoginActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun storedMemberLogsInAgainThenOpensDashboardOrNotificationTarget() {
        MainFlows.logInMember()
        val session = SessionManager(context)
        // Kept so the test can show that a restart logs in again and receives a new session
        // instead of reusing the stored one.
        val firstSession = session.currentSession

        assertEquals(MainDashboard::class.java.name, start().component!!.className)
        // the credentials travel in the posted form, not in the address
        val sent = TestSupport.backend.posted("login.php").last()
        assertEquals("alice", sent.get("username").asString)
        assertEquals("alice-pass", sent.get("password").asString)
        // lastQuery holds only query-string parameters, so the password must be absent from it.
        assertFalse(TestSupport.backend.lastQuery("login.php").containsKey("password"))
        assertNotEquals(firstSession, session.currentSession)

        // StartActivity reads location EventDetailMainView together with nid and passes the nid on
        // as NotificationId, so here 101 reaches the event screen.
        val fromNotification = Intent(context, StartActivity::class.java)
                .putExtra("location", "EventDetailMainView").putExtra("nid", "101")
        val target = start(fromNotification)
        assertEquals(NotificationEventActivity::class.java.name, target.component!!.className)
        assertEquals("101", target.getStringExtra("NotificationId"))

        // a password changed elsewhere: the stored one is refused, so back to login
        session.setCurrentPass("old-pass")
        assertEquals(LoginActivity::class.java.name, start().component!!.className)

        // no stored password: back to login
        session.setCurrentPass(null)
        assertEquals(LoginActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun storedGuestGetsNewGuestSessionThenDashboard() {
        MainFlows.logInGuest()
        val session = SessionManager(context)
        val firstSession = session.currentSession

        assertEquals(MainDashboard::class.java.name, start().component!!.className)
        // A guest restart likewise gets a fresh session.
        assertNotEquals(firstSession, session.currentSession)

        // the restarted guest still sees the document groups
        val documents = Robolectric.buildActivity(DocumentsMain::class.java).setup().get()
        val groups = documents.findViewById<RecyclerView>(R.id.documents_group_recycler_view)
        // Waiting for both group rows shows that the new guest session still fetches documents.
        TestSupport.waitUntil { groups.childCount == 2 }
    }

    @Test
    fun memberLoginFlagsEmptyFieldsAndShowsServersRefusalOrNoConnection() {
        // Empty fields set an error on each field and a failed-login toast without sending any
        // request.
        val empty = MainFlows.memberLogin("", "")
        assertEquals(context.getString(R.string.login_username_is_empty), empty.findViewById<EditText>(R.id.username_textInput).error)
        assertEquals(context.getString(R.string.login_password_is_empty), empty.findViewById<EditText>(R.id.password_textInput).error)
        assertEquals(context.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast())
        // No login.php request was recorded, so the empty-field check happens on the device.
        assertNull(TestSupport.backend.lastQuery("login.php"))

        MainFlows.memberLogin("alice", "wrong-pass")
        // The refusal text comes from the backend's reply, so the test waits for that toast.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong username or password." }
        assertFalse(SessionManager(context).isLoggedIn)

        // The wait stays inside whileBackendDown so the alert checked below comes from this
        // attempt while the backend is unreachable.
        TestSupport.whileBackendDown {
            MainFlows.memberLogin("alice", "alice-pass")
            TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.login_no_internet_connection_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(SessionManager(context).isLoggedIn)
    }

    @Test
    fun memberLoginStoresSessionAndUserThenOpensDashboard() {
        MainFlows.logInMember()
        val session = SessionManager(context)
        assertTrue(session.isLoggedIn)
        // A member login stores user as the user type, where a guest login stores guest.
        assertEquals("user", session.userType)
        assertEquals("alice", session.currentUsername)
        assertEquals("alice-pass", session.currentPass)
        assertEquals("1", session.currentUserID)
        val user = SQLiteHandler(context).userProfile
        assertEquals("alice@example.org", user.email)
        // The stored user row holds the same session id as SessionManager.
        assertEquals(session.currentSession, user.session)
    }

    @Test
    fun guestLoginStoresGuestSessionThenOpensDashboard() {
        MainFlows.logInGuest()
        val session = SessionManager(context)
        assertTrue(session.isLoggedIn)
        assertEquals("guest", session.userType)
        // A guest login also stores a user id and a category id, here 1001 and 5 from the seeded
        // backend.
        assertEquals("1001", session.currentUserID)
        assertEquals("5", session.currentCategoryID)
    }
}
