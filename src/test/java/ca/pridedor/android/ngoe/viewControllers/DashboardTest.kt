/*
 * Checks the member dashboard: its featured event panel, the screen each table row opens, the
 * placeholder when nothing is featured, and the unsupported-version warning. Every test logs a
 * member in before MainDashboard is built. Content loads off the main thread, so the tests poll
 * with TestSupport.waitUntil rather than read views at once. Changes to the backend's data are
 * made before the activity is built, so its first load already sees them. Started screens are read
 * from the shadow's nextStartedActivity queue, right after each click.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView


import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport
import ca.pridedor.android.ngoe.paymentsModule.TabbedPaymentActivity


import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import template.models.Event

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.setUp()
        // Login runs before any dashboard is built, so every test starts from a logged-in member.
        MainFlows.logInMember()
    }

    /**
     * setup() takes a new activity through create, start and resume; each call yields a separate
     * dashboard.
     */
    private fun dashboard() = Robolectric.buildActivity(MainDashboard::class.java).setup().get()

    @Test
    fun showsFeaturedEventAndEachRowOpensItsScreen() {
        val dash = dashboard()
        // The title arrives only after the background load, so the test waits on it; the date must
        // then mention 2030.
        TestSupport.waitUntil { dash.findViewById<TextView>(R.id.dashFeaturedEventTitle).text.toString() == "Annual General Assembly" }
        assertTrue(dash.findViewById<TextView>(R.id.dashFeaturedEventDate).text.contains("2030"))
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.paymentsTableItem).visibility)

        val rows = listOf(R.id.documentsTableItem to DocumentsMain::class.java,
                R.id.notificationsTableItem to NotificationsMain::class.java,
                R.id.paymentsTableItem to TabbedPaymentActivity::class.java,
                R.id.faqTableItem to FAQActivity::class.java,
                R.id.contactTableItem to ContactUsActivity::class.java,
                R.id.newsTableItem to EventsNewsMain::class.java,
                R.id.eventsTableItem to EventsNewsMain::class.java,
                R.id.featuredNewsItem to EventDetailActivity::class.java)
        // Each row is clicked and its started intent taken before the next click, so started[i]
        // always pairs with rows[i]. A row that started nothing fails on the null component.
        val started = rows.map { (row, screen) ->
            dash.findViewById<View>(row).performClick()
            shadowOf(dash).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
        }
        // Both the news row (index 5) and the events row (index 6) open EventsNewsMain; only
        // newsEventType tells them apart, 1 for news and 2 for events.
        assertEquals(1, started[5].getIntExtra("newsEventType", 0))
        assertEquals(2, started[6].getIntExtra("newsEventType", 0))
        // The featured row hands over the whole Event as a Serializable extra, not just an id.
        assertEquals("Annual General Assembly", (started[7].getSerializableExtra("featuredEvent") as Event).headline)
    }

    @Test
    fun withoutFeaturedEventShowsPlaceholderAndRowDoesNothing() {
        // the seed has one featured event; mark it not featured in this run's data
        val seed = TestSupport.backend.data()
        // Every event in the backend data is set to featured "n" before the dashboard loads, so
        // the first answer has nothing featured.
        seed.getAsJsonArray("events").forEach { it.asJsonObject.addProperty("featured", "n") }

        val dash = dashboard()
        val title = dash.findViewById<TextView>(R.id.dashFeaturedEventTitle)
        TestSupport.waitUntil { title.text.toString() == context.getString(R.string.no_current_featured_event) }
        assertEquals(context.getString(R.string.check_back_later), dash.findViewById<TextView>(R.id.dashFeaturedEventDate).text.toString())
        // With nothing featured, the row is made non-clickable, so no screen can start from it.
        assertFalse(dash.findViewById<View>(R.id.featuredNewsItem).isClickable)
    }

    @Test
    fun unsupportedApiVersionWarnsAndOkClosesDashboard() {
        // Raising the backend's minimum API version makes the dashboard's version check fail.
        TestSupport.backend.setMinimumApiVersion(4)
        val dash = dashboard()
        // The dialog appears only after a background answer, so the test waits until it is
        // showing.
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This version of the app is no longer supported. Please install the latest version.",
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dashboard stays open until the user answers the warning.
        assertFalse(dash.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's effect goes through the main looper, which is idled before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dash.isFinishing)
    }
}
