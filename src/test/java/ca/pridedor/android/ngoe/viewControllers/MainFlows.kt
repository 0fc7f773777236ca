/*
 * Shared steps for the screen tests: building the login or dashboard activity, filling and
 * clicking the login form, and catching the next activity a screen starts. logInMember and
 * logInGuest drive the login screen and assert that it moves on to the dashboard. Other tests call
 * them first so that later screens find a logged-in user.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Steps the start, login, dashboard and profile tests share: logging in as a user does. */
internal object MainFlows {
    /**
     * Waits until the activity has queued a start, since that may happen after the click returns,
     * then takes the intent off the queue. Peeking during the wait leaves the intent queued for
     * the final call.
     */
    fun nextStarted(activity: Activity): Intent {
        TestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Opens the dashboard and waits until its featured row is filled. */
    fun dashboard(): MainDashboard {
        val dash = Robolectric.buildActivity(MainDashboard::class.java).setup().get()
        TestSupport.waitUntil { dash.findViewById<TextView>(R.id.dashFeaturedEventTitle).text.isNotEmpty() }
        return dash
    }

    /**
     * Neither waits nor asserts, so callers can expect the dashboard, a field error, a toast or a
     * dialog.
     */
    fun memberLogin(username: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username_textInput).setText(username)
        login.findViewById<EditText>(R.id.password_textInput).setText(password)
        login.findViewById<Button>(R.id.memberLoginButton).performClick()
        return login
    }

    /**
     * The defaults log in the member whose stored profile the profile tests expect.
     */
    fun logInMember(username: String = "alice", password: String = "alice-pass") {
        assertEquals(MainDashboard::class.java.name, nextStarted(memberLogin(username, password)).component!!.className)
    }

    fun logInGuest() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.guestLoginButton).performClick()
        assertEquals(MainDashboard::class.java.name, nextStarted(login).component!!.className)
    }
}
