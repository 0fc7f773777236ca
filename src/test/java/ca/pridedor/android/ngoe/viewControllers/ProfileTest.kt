/*
 * Robolectric tests for the member and guest profile screens, the edit-profile screen and logout.
 * Each test logs in through MainFlows first, and the screens then show the user stored at login,
 * read back here through SQLiteHandler and SessionManager. Saving an edit sends every profile
 * field to the backend's user update and then rewrites the stored user, while an expired session
 * leaves the stored user as it was. Some screens are built from the intent another screen started,
 * so extras pass as in the app. Others are built bare, to check what they read from stored state
 * alone.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.StartActivity
import ca.pridedor.android.ngoe.TestSupport
import ca.pridedor.android.ngoe.database.SQLiteHandler
import ca.pridedor.android.ngoe.helpers.SessionManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.setUp()

    /** Taps the dashboard's Profile row and opens the screen it starts. */
    private fun <T : Activity> profileFromDashboard(screen: Class<T>): T {
        val dash = MainFlows.dashboard()
        dash.findViewById<View>(R.id.profileTableItem).performClick()
        val intent = shadowOf(dash).nextStartedActivity
        // Fails if the row opens the other kind of profile screen, for example the guest one for a
        // member.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Clicks the share row and checks the chooser it starts.
     */
    private fun assertSharesApp(screen: Activity) {
        screen.findViewById<View>(R.id.share_app).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent as EXTRA_INTENT, and it is that inner intent
        // whose text must be the share string.
        assertEquals(context.getString(R.string.share_app_text),
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun memberProfileShowsStoredUserSharesAndLogsOut() {
        MainFlows.logInMember()
        val profile = profileFromDashboard(ProfileMain::class.java)
        assertEquals("alice", text(profile, R.id.usernameValueTextView))
        assertEquals("alice@example.org", text(profile, R.id.emailValueTextView))
        // House number and postal code come from the user stored at login, not from the login
        // form.
        assertEquals("12", text(profile, R.id.houseNumberValueTextView))
        assertEquals("R3C 1A1", text(profile, R.id.postalCodeValueTextView))
        assertSharesApp(profile)

        // bob logs in after alice without a logout: his own details show and fill Edit profile
        MainFlows.logInMember("bob", "bob-pass")
        // Built without an intent, so it can only show the stored user that the second login
        // wrote.
        val bobs = Robolectric.buildActivity(ProfileMain::class.java).setup().get()
        assertEquals("bob", text(bobs, R.id.usernameValueTextView))
        assertEquals("bob@example.org", text(bobs, R.id.emailValueTextView))
        // A city different from the first member's Winnipeg shows that the stored user was
        // replaced rather than kept.
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals("Regina", edit.findViewById<EditText>(R.id.cityEditText).text.toString())

        // Logout is done from the first, still-open profile screen after the second login, so the
        // checks below are on shared stored state, not on one screen's.
        profile.findViewById<View>(R.id.logoutButton).performClick()
        assertEquals(StartActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        val session = SessionManager(context)
        assertFalse(session.isLoggedIn)
        assertNull(session.currentSession)
        assertNull(session.currentUsername)
        // After logout the stored profile's email is null.
        assertNull(SQLiteHandler(context).userProfile.email)
    }

    @Test
    fun editProfileSavesThroughServerAndReplacesStoredUser() {
        MainFlows.logInMember()
        val profile = Robolectric.buildActivity(ProfileMain::class.java).setup().get()
        // performIdentifierAction returns true only when the menu handles the item; the edit
        // action starts EditProfileActivity, which is caught next.
        assertTrue(profile.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_edit, 0))
        // Built from the started intent, so any extras the profile passes reach the edit screen.
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val city = edit.findViewById<EditText>(R.id.cityEditText)
        assertEquals("Winnipeg", city.text.toString())
        city.setText("Brandon")

        assertTrue(edit.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.profile_save_button, 0))
        // The screen finishes only after the save completes, so the request and stored-user checks
        // wait for that.
        TestSupport.waitUntil { edit.isFinishing }
        val query = TestSupport.backend.lastQuery("uuser.php")
        // The update carries the current session id and every profile field, changed or not; for
        // example, the untouched first name and postal code go out beside the new city.
        assertEquals(SessionManager(context).currentSession, query["sessionid"])
        assertEquals("Alice", query["firstname"])
        assertEquals("12", query["housenum"])
        assertEquals("R3C 1A1", query["postalcode"])
        assertEquals("Brandon", query["city"])
        // The request always reports API version 3.
        assertEquals("3", query["apiv"])
        assertEquals("Your profile was updated.", ShadowToast.getTextOfLatestToast())
        val stored = SQLiteHandler(context).userProfile
        assertEquals("Brandon", stored.city)
        // Fields the edit did not touch keep their values in the stored user.
        assertEquals("Martin", stored.lastname)
        assertEquals("R3C 1A1", stored.postalcode)

        // a session the server no longer knows: its message shows and the stored user stays
        SessionManager(context).currentSession = "expired-session"
        // A fresh screen reads the unchanged stored user, so its save is sent with the expired
        // session id.
        val again = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.cityEditText).setText("Selkirk")
        assertTrue(again.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.profile_save_button, 0))
        TestSupport.waitUntil { again.isFinishing }
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast())
        // The stored city stays at the value from the last successful save.
        assertEquals("Brandon", SQLiteHandler(context).userProfile.city)
    }

    @Test
    fun backFromEditProfileAsksOnlyWhenSomethingChanged() {
        MainFlows.logInMember()
        // With nothing edited, back closes the screen at once without a dialog.
        val untouched = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        untouched.onBackPressed()
        assertTrue(untouched.isFinishing)

        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // Appending to the street makes the form differ from the stored user, so back must ask
        // first.
        edit.findViewById<EditText>(R.id.streetEditText).append(" East")
        edit.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.edit_profile_discard_changes_title),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button keeps the screen open along with the typed text.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(edit.isFinishing)
        assertEquals("Maple Street East", edit.findViewById<EditText>(R.id.streetEditText).text.toString())

        edit.onBackPressed()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button discards the edit: the screen closes and the stored street keeps its
        // old value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(edit.isFinishing)
        assertEquals("Maple Street", SQLiteHandler(context).userProfile.street)
    }

    @Test
    fun guestProfileSharesAndLogsOut() {
        MainFlows.logInGuest()
        // A guest's Profile row opens GuestProfileActivity instead of ProfileMain.
        val profile = profileFromDashboard(GuestProfileActivity::class.java)
        assertSharesApp(profile)

        profile.findViewById<View>(R.id.guestlogoutButton).performClick()
        assertEquals(StartActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        val session = SessionManager(context)
        assertFalse(session.isLoggedIn)
        // Guest logout clears the user type, user id and category id that a guest login stores.
        assertNull(session.userType)
        assertNull(session.currentUserID)
        assertNull(session.currentCategoryID)
    }
}
