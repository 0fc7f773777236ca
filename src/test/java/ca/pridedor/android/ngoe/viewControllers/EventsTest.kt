/*
 * Tests the events and news lists and the detail screen their rows open, including the
 * add-to-calendar intent. A member logs in first. list opens EventsNewsMain with a type extra for
 * events, news or both, then waits for loading and layout to finish. Rows open
 * EventDetailActivity, rebuilt from the captured intent. Calendar extras are compared as epoch
 * millis computed in the default time zone. Some tests cut the backend's events through
 * emptySeedEvents before building a list, to reach the empty views. The tall qualifier keeps every
 * row attached, since the helpers read only attached children.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.app.Activity
import android.content.Intent
import android.provider.CalendarContract
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView


import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import template.models.Event
import template.viewControllers.EventsNewsMainTemplate

@RunWith(RobolectricTestRunner::class)
// tall enough that every row of a list is laid out
@Config(qualifiers = "h1200dp")
class EventsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.setUp()
        MainFlows.logInMember()
    }

    /**
     * Waits twice: a hidden progress bar marks the load as done, and a cleared isLayoutRequested
     * means the rows are laid out and can be read.
     */
    private fun list(type: Int): EventsNewsMain {
        val intent = Intent(context, EventsNewsMain::class.java).putExtra(EventsNewsMainTemplate.EXTRA_NEWS_EVENT_TYPE, type)
        val main = Robolectric.buildActivity(EventsNewsMain::class.java, intent).setup().get()
        TestSupport.waitUntil { main.findViewById<View>(R.id.event_list_progress_Bar).visibility == View.GONE }
        TestSupport.waitUntil { !main.findViewById<View>(R.id.events_main_recycler_view).isLayoutRequested }
        return main
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.eventTableTitleTextView).text.toString() }

    /**
     * Finds the row by its title; an unknown title gives index -1, and the null child fails.
     * Builds the detail from the row's intent, then waits for its body.
     */
    private fun detailFromRow(main: Activity, rows: RecyclerView, title: String): EventDetailActivity {
        rows.getChildAt(rows.titles().indexOf(title)).performClick()
        val detail = Robolectric.buildActivity(EventDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestSupport.waitUntil { detail.text(R.id.eventDetailBodyTextView).isNotEmpty() }
        return detail
    }

    /**
     * Null when the detail screen left the calendar item out of its toolbar menu.
     */
    private fun calMenu(detail: Activity) = detail.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.event_to_cal)

    /**
     * Parses in the default time zone; Locale.US fixes the digit format. The result is comparable
     * with the calendar extras.
     */
    private fun millis(dateTime: String) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime)!!.time

    /**
     * Replaces the events array in the backend data with only the entries keep accepts. It affects
     * every list built later in the same test.
     */
    private fun emptySeedEvents(keep: (JsonObject) -> Boolean) {
        val seed = TestSupport.backend.data()
        seed.add("events", JsonArray().apply { seed.getAsJsonArray("events").filter { keep(it.asJsonObject) }.forEach { add(it) } })
    }

    @Test
    fun eventRowOpensDetailThatAddsToCalendar() {
        val main = list(EventsNewsMainTemplate.TYPE_EVENT)
        assertEquals("Events", main.title.toString())
        val rows = main.findViewById<RecyclerView>(R.id.events_main_recycler_view)
        // The events list must show these three titles in this order.
        assertEquals(listOf("Annual General Assembly", "Summer Gathering", "Youth Workshop"), rows.titles())

        val detail = detailFromRow(main, rows, "Annual General Assembly")
        val event = detail.intent.getSerializableExtra("featuredEvent") as Event
        assertEquals("Annual General Assembly", detail.text(R.id.eventDetailTitleTextView))
        // no end date, both times: the start date with both times
        assertEquals(event.startDateStartTimeEndTime(), detail.text(R.id.eventDetailDateTextView))
        assertEquals("at Community Hall", detail.text(R.id.eventDetailLocationTextView))
        assertEquals(event.body, detail.text(R.id.eventDetailBodyTextView))

        assertNotNull(calMenu(detail))
        shadowOf(detail).clickMenuItem(R.id.event_to_cal)
        val cal = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, cal.action)
        // The start is 18:00 on 2030-06-14.
        assertEquals(millis("2030-06-14 18:00"), cal.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        // an end time without an end date ends on the start date
        assertEquals(millis("2030-06-14 20:30"), cal.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        // The title and bare location go to the calendar, without the "at" prefix shown on screen.
        assertEquals("Annual General Assembly", cal.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Community Hall", cal.getStringExtra(CalendarContract.Events.EVENT_LOCATION))

        // no end at all: one hour
        val workshop = shadowOf(detailFromRow(main, rows, "Youth Workshop"))
        workshop.clickMenuItem(R.id.event_to_cal)
        // With neither end date nor end time, the end is one hour after the start.
        assertEquals(millis("2030-08-05 14:00"), workshop.nextStartedActivity.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    }

    @Test
    fun newsRowOpensDetailWithoutCalendarMenu() {
        val main = list(EventsNewsMainTemplate.TYPE_NEWS)
        assertEquals("News", main.title.toString())
        val rows = main.findViewById<RecyclerView>(R.id.events_main_recycler_view)
        assertEquals(listOf("New Office Opens", "Office Closed for Holidays", "Election Nominations Close"), rows.titles())

        val detail = detailFromRow(main, rows, "New Office Opens")
        val event = detail.intent.getSerializableExtra("featuredEvent") as Event
        // A news item shows only its converted start date.
        assertEquals(event.startDateConverted(), detail.text(R.id.eventDetailDateTextView))
        // no location: the line is hidden
        assertEquals(View.INVISIBLE, detail.findViewById<View>(R.id.eventDetailLocationTextView).visibility)
        // News has no calendar item.
        assertNull(calMenu(detail))
    }

    @Test
    fun bothShowSectionsAndEmptyListsShowTheirEmptyView() {
        val both = list(EventsNewsMainTemplate.TYPE_NEWS_EVENT)
        val sections = both.findViewById<RecyclerView>(R.id.events_main_recycler_view)
        // The combined type shows one labelled section per kind, events first.
        assertEquals(listOf("Events", "News"), (0 until sections.childCount).map {
            sections.getChildAt(it).findViewById<TextView>(R.id.event_section_label_textview).text.toString() })
        assertEquals(listOf("Annual General Assembly", "Summer Gathering", "Youth Workshop"),
                sections.getChildAt(0).findViewById<RecyclerView>(R.id.event_item_recycler_view).titles())
        // The news section holds three rows.
        assertEquals(3, sections.getChildAt(1).findViewById<RecyclerView>(R.id.event_item_recycler_view).childCount)

        // only events on the server: the news list is empty
        emptySeedEvents { it.get("type").asString == "E" }
        val news = list(EventsNewsMainTemplate.TYPE_NEWS)
        assertEquals(View.VISIBLE, news.findViewById<View>(R.id.news_events_empty_view).visibility)
        assertEquals(View.GONE, news.findViewById<View>(R.id.events_main_recycler_view).visibility)
        assertEquals(context.getString(R.string.no_news), news.text(R.id.noNewsEventsTitle))
        assertEquals(context.getString(R.string.there_are_no_news_for_current_user), news.text(R.id.noNewsEventsBody))

        // nothing at all ("[]" reads as no body)
        emptySeedEvents { false }
        // With no events left, the events list shows its own empty texts.
        val events = list(EventsNewsMainTemplate.TYPE_EVENT)
        assertEquals(View.VISIBLE, events.findViewById<View>(R.id.news_events_empty_view).visibility)
        assertEquals(context.getString(R.string.no_events), events.text(R.id.noNewsEventsTitle))
        assertEquals(context.getString(R.string.there_are_no_events_for_current_user), events.text(R.id.noNewsEventsBody))
        // both: two empty sections, no empty view
        val none = list(EventsNewsMainTemplate.TYPE_NEWS_EVENT)
        // The combined list shows two empty sections instead of the empty view.
        assertEquals(View.GONE, none.findViewById<View>(R.id.news_events_empty_view).visibility)
        assertEquals(2, none.findViewById<RecyclerView>(R.id.events_main_recycler_view).childCount)
    }
}
