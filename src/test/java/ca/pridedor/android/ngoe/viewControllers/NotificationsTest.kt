/*
 * Robolectric tests for the notifications list and for the notification event screen. list()
 * builds NotificationsMain and waits until the RecyclerView has laid out one child per adapter
 * item, which the tall h1200dp qualifier makes possible. The tests then read titles, bodies and
 * chevrons straight from the child views, click them, and catch each started intent through the
 * activity's shadow. The rows shown depend on who logs in and on the notifications the backend is
 * seeded with. The event test checks the query sent for an event id, the text shown, the calendar
 * intent built from the event's dates and times, and the alert shown for an unknown id.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView


import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport
import ca.pridedor.android.ngoe.paymentsModule.TabbedPaymentActivity

import com.google.gson.JsonArray

import java.text.SimpleDateFormat
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import template.models.Event

@RunWith(RobolectricTestRunner::class)
// tall enough that every row of a list is laid out
@Config(qualifiers = "h1200dp")
class NotificationsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.setUp()

    private fun list(): Pair<NotificationsMain, RecyclerView> {
        val main = Robolectric.buildActivity(NotificationsMain::class.java).setup().get()
        val rows = main.findViewById<RecyclerView>(R.id.notification_recycler_view)
        // Both conditions are needed: the adapter exists only once data is set, and childCount
        // equals itemCount only after every row is laid out. On a short screen some rows would
        // stay unlaid and the condition would never hold.
        TestSupport.waitUntil { rows.adapter != null && rows.childCount == rows.adapter!!.itemCount }
        return main to rows
    }

    /**
     * Returns a child TextView's text by id as a String, for the row checks below.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Turns a local date and time into epoch millis in the JVM's default time zone, the form the
     * calendar extras are compared in; Locale.US fixes how the pattern is parsed.
     */
    private fun millis(dateTime: String) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime)!!.time

    @Test
    fun listShowsRowsAndATapOpensTheScreenOfItsLocation() {
        // Logs in the member whose notifications end with a welcome row. The dashboard start is
        // taken off the queue so it is not mistaken below for a start caused by a row.
        MainFlows.nextStarted(MainFlows.memberLogin("bob", "bob-pass"))
        val (main, rows) = list()
        assertEquals("Notifications", main.title.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.notification_progress_Bar).visibility)
        // Child order follows adapter order, so child 0 is the first notification.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
        assertEquals(listOf("Assembly reminder", "Bylaws posted", "Membership form", "Dues now payable", "Welcome Bob"),
                row.map { it.text(R.id.noti_title) })
        assertEquals("Thanks for joining the app.", row[4].text(R.id.noti_body))
        // the chevron only where the notification points somewhere
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
                row.map { it.findViewById<View>(R.id.leftChevronImageView).visibility })

        // Each of the first four rows must open a different screen and pass its id under
        // NotiEventID; for example, row 1 opens DocumentViewerActivity with id 202.
        val targets = listOf(NotificationEventActivity::class.java to "101", DocumentViewerActivity::class.java to "202",
                DynamicFormActivity::class.java to "201", TabbedPaymentActivity::class.java to "301")
        targets.forEachIndexed { i, (screen, id) ->
            row[i].performClick()
            // Taking each intent off the queue after its click keeps the next check from seeing
            // the previous row's start.
            val opened = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, opened.component!!.className)
            assertEquals(id, opened.getStringExtra("NotiEventID"))
        }
        row[4].performClick()
        // The welcome row, which shows no chevron, starts nothing, so the queue is empty.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun noNotificationsShowsTheEmptyCard() {
        MainFlows.logInGuest()
        // The seed is changed after login and before the list is built, so the list's request
        // receives an empty notifications array.
        val seed = TestSupport.backend.data()
        seed.add("notifications", JsonArray())
        val (main, rows) = list()
        // An empty array yields a single placeholder card, not zero rows.
        assertEquals(1, rows.childCount)
        val card = rows.getChildAt(0)
        assertEquals(context.getString(R.string.no_current_notifications), card.text(R.id.noti_title))
        assertEquals(context.getString(R.string.there_are_no_current_notifications), card.text(R.id.noti_body))
        assertEquals(View.GONE, card.findViewById<View>(R.id.leftChevronImageView).visibility)
        card.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun notificationEventLoadsByIdAndAnUnknownIdCloses() {
        MainFlows.logInMember()
        // as a push message's tap opens it
        val screen = Robolectric.buildActivity(NotificationEventActivity::class.java,
                Intent(context, NotificationEventActivity::class.java).putExtra("NotificationId", "102")).setup().get()
        // The title fills only after the backend answers, so the checks below wait for it.
        val title = screen.findViewById<TextView>(R.id.notiEventDetailTitleTextView)
        TestSupport.waitUntil { title.text.isNotEmpty() }
        // The NotificationId extra is sent as the eventid parameter.
        assertEquals("102", TestSupport.backend.lastQuery("sevent.php")?.get("eventid"))
        assertEquals("Summer Gathering", title.text.toString())
        val root = screen.window.decorView
        // The expected date text comes from Event's own formatter given the same fields, so this
        // checks which formatter the screen picks rather than the format itself.
        val event = Event().apply { startdate = "2030-07-20"; enddate = "2030-07-22"; starttime = "10:00:00"; endtime = "16:00:00" }
        assertEquals(event.startEndDateStartEndTime(), root.text(R.id.notiEventDetailDateTextView))
        assertEquals("at Lakeside Grounds", root.text(R.id.notiEventDetailLocationTextView))
        assertEquals("Three days of drumming, dancing and food by the lake.", root.text(R.id.notiEventDetailBodyTextView))

        // The add-to-calendar item is visible for this event, so it can be clicked through the
        // shadow.
        assertTrue(screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.event_to_cal).isVisible)
        shadowOf(screen).clickMenuItem(R.id.event_to_cal)
        val cal = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, cal.action)
        // Begin joins the start date with the start time and end joins the end date with the end
        // time, for example 2030-07-22 with 16:00.
        assertEquals(millis("2030-07-20 10:00"), cal.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(millis("2030-07-22 16:00"), cal.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        // opened from a notification: back goes to the dashboard
        screen.onBackPressed()
        assertEquals(MainDashboard::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Uses an id that the backend has no event for.
        val gone = Robolectric.buildActivity(NotificationEventActivity::class.java,
                Intent(context, NotificationEventActivity::class.java).putExtra("NotificationId", "999")).setup().get()
        // The removed-content alert appears only after the failed load, so the test waits for a
        // showing dialog.
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.content_removed_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the button click posts, so isFinishing reflects it.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gone.isFinishing)
    }
}
