/*
 * Shows one event passed in through the launching intent and lets the user add it to the device
 * calendar. onCreate reads the serialized Event into currentEvent, sets up the toolbar and title,
 * then calls initViews to fill the image, headline, date text, location and, after a short delay,
 * the body. The menu item calls addEventToCal, which builds a calendar insert intent whose begin
 * and end times depend on which date and time fields are filled. currentEvent is lateinit, so
 * onCreate must set it before initViews or the menu callbacks read it.
 */
package template.viewControllers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ca.pridedor.android.ngoe.R

import com.squareup.picasso.Picasso

import java.util.Calendar
import java.util.TimeZone

import template.models.Event

abstract class EventDetailActivityTemplate : AppCompatActivity() {

    companion object {
        /**
         * The launching intent must carry a Serializable Event under this key.
         */
        private const val FEAT_EVENT_KEY: String = "featuredEvent"
    }

    private lateinit var currentEvent: Event

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_detail)
        // If the extra is missing or is not an Event, this cast throws and the screen never opens.
        currentEvent = intent.getSerializableExtra(FEAT_EVENT_KEY) as Event
        // The Toolbar is looked up inside the included layout eventsDetailToolbar, not in the
        // activity root.
        val toolbar = findViewById<View>(R.id.eventsDetailToolbar).findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = currentEvent.headline
        initViews()
    }

    open fun initViews() {
        val picasso = Picasso.get()
        picasso.load(currentEvent.image).into(findViewById<ImageView>(R.id.eventDetailImageView))
        val titleTV = findViewById<TextView>(R.id.eventDetailTitleTextView)
        titleTV.text = currentEvent.headline

        // Pick the date format that matches which start/end fields are filled in
        val day = when {
            // The first matching branch wins. For example, if only startdate and starttime are
            // filled, the second branch uses startDateStartTime. Any combination not listed here,
            // such as an end date together with a start time, falls to startEndDateStartEndTime.
            // The chosen formatter must not return null, or the !! throws.
            currentEvent.enddate.isNullOrEmpty() && currentEvent.endtime.isNullOrEmpty() && currentEvent.starttime.isNullOrEmpty() -> currentEvent.startDateConverted()!!
            currentEvent.enddate.isNullOrEmpty() && currentEvent.endtime.isNullOrEmpty() && !currentEvent.starttime.isNullOrEmpty() -> currentEvent.startDateStartTime()!!
            currentEvent.enddate.isNullOrEmpty() && !currentEvent.endtime.isNullOrEmpty() && !currentEvent.starttime.isNullOrEmpty() -> currentEvent.startDateStartTimeEndTime()!!
            !currentEvent.enddate.isNullOrEmpty() && currentEvent.endtime.isNullOrEmpty() && currentEvent.starttime.isNullOrEmpty() -> currentEvent.startEndDate()!!
            currentEvent.enddate.isNullOrEmpty() && !currentEvent.endtime.isNullOrEmpty() && currentEvent.starttime.isNullOrEmpty() -> currentEvent.startDateEndTime()!!
            else -> currentEvent.startEndDateStartEndTime()!!
        }
        val dateTV = findViewById<TextView>(R.id.eventDetailDateTextView)
        dateTV.text = day

        // Only null is checked here, so an empty location still gets the event_detail_at text.
        // addEventToCal skips empty locations.
        if (currentEvent.location != null) {
            val locationTV = findViewById<TextView>(R.id.eventDetailLocationTextView)
            locationTV.text = getString(R.string.event_detail_at, currentEvent.location)
        } else {
            val locationTV = findViewById<TextView>(R.id.eventDetailLocationTextView)
            // INVISIBLE hides the view but keeps its space in the layout.
            locationTV.visibility = View.INVISIBLE
        }

        // The body text is posted to this thread's looper and appears only after 200 ms.
        Handler().postDelayed({
            val bodyTV = findViewById<TextView>(R.id.eventDetailBodyTextView)
            bodyTV.text = currentEvent.body
        }, 200)
    }

    override fun onBackPressed() {
        // The body is cleared before the exit transition. supportFinishAfterTransition plays any
        // reverse transition first, and otherwise just finishes.
        val bodyTV = findViewById<TextView>(R.id.eventDetailBodyTextView)
        bodyTV.text = ""
        supportFinishAfterTransition()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Events of type "N" get no menu, so they have no add-to-calendar action.
        if (currentEvent.type == "N") {
            return false
        }
        menuInflater.inflate(R.menu.event_detail_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.event_to_cal) {
            addEventToCal()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    open fun addEventToCal() {
        val intent = Intent(Intent.ACTION_INSERT).apply {
            type = "vnd.android.cursor.item/event"
        }

        val calendar = Calendar.getInstance(TimeZone.getDefault())
        // startdate must be non-null in both branches. Without a start time, only the date is
        // converted. Both begin keys get the same milliseconds.
        if (currentEvent.starttime.isNullOrEmpty()) {
            calendar.time = currentEvent.calDate(currentEvent.startdate!!)
            intent.apply {
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.timeInMillis)
                putExtra("dtstart", calendar.timeInMillis)
            }
        } else {
            calendar.time = currentEvent.calDateAndTime(currentEvent.startdate!!, currentEvent.starttime!!)
            intent.apply {
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.timeInMillis)
                putExtra("dtstart", calendar.timeInMillis)
            }
        }
        when {
            // No end given: assume the event lasts one hour
            currentEvent.enddate.isNullOrEmpty() && currentEvent.endtime.isNullOrEmpty() -> {
                intent.apply {
                    // One hour is 60 * 60 * 1000 = 3,600,000 ms added to the begin time, so a
                    // 10:00 start ends at 11:00.
                    putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.timeInMillis + 60 * 60 * 1000)
                    putExtra("dtend", calendar.timeInMillis + 60 * 60 * 1000)
                }
            }
            !currentEvent.enddate.isNullOrEmpty() && currentEvent.endtime.isNullOrEmpty() -> {
                // With an end date but no end time, the end is set to 12:00:00 on that date.
                calendar.time = currentEvent.calDateAndTime(currentEvent.enddate!!, "12:00:00")
                intent.apply {
                    putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.timeInMillis)
                    putExtra("dtend", calendar.timeInMillis)
                }
            }
            currentEvent.enddate.isNullOrEmpty() && !currentEvent.endtime.isNullOrEmpty() -> {
                // With an end time but no end date, the event ends on the start date at that time.
                calendar.time = currentEvent.calDateAndTime(currentEvent.startdate!!, currentEvent.endtime!!)
                intent.apply {
                    putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.timeInMillis)
                    putExtra("dtend", calendar.timeInMillis)
                }
            }
            else -> {
                // This branch is reached only when both enddate and endtime are filled, because
                // the three branches above cover the other cases.
                calendar.time = currentEvent.calDateAndTime(currentEvent.enddate!!, currentEvent.endtime!!)
                intent.apply {
                    putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.timeInMillis)
                    putExtra("dtend", calendar.timeInMillis)
                }
            }
        }
        intent.apply {
            // All-day is always false, even for events that have only a date.
            putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
            putExtra(CalendarContract.Events.TITLE, currentEvent.headline)
            putExtra(CalendarContract.Events.DESCRIPTION, currentEvent.body)
            if (!currentEvent.location.isNullOrEmpty()) {
                putExtra(CalendarContract.Events.EVENT_LOCATION, currentEvent.location)
            }
        }
        // If no installed app handles this insert intent, startActivity throws
        // ActivityNotFoundException.
        startActivity(intent)
    }
}
