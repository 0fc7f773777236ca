/*
 * Shows a single event chosen by an ID from the launching intent. onCreate reads the ID, setupView
 * fetches the event over Retrofit, and the response callback stores it in notiEvent and fills the
 * views through initView. The options menu and the fetched event can arrive in either order, so
 * onCreateOptionsMenu and initView both call setupMenuForEvent, which acts only once both exist.
 * The calendar menu item passes the event's times, title, description and location to the system
 * calendar's insert screen.
 */
package template.viewControllers

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.viewControllers.MainDashboard

import com.squareup.picasso.Picasso

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_notification_event.*

import retrofit2.Call
import retrofit2.Callback

import template.api.APIService
import template.api.ApiClient
import template.models.Event

abstract class NotificationEventActivityTemplate : AppCompatActivity() {

    companion object {
        private const val TAG = "NotiEventActivity"
        /**
         * NOTI_EXTRA_ID is checked before FEAT_ID_KEY, so if both extras are present the
         * NOTI_EXTRA_ID value is used.
         */
        private const val NOTI_EXTRA_ID = "NotificationId"
        private const val FEAT_ID_KEY = "NotiEventID"
    }

    private lateinit var session: SessionManager
    /**
     * Set only in onCreateOptionsMenu; setupMenuForEvent checks isInitialized before touching it.
     */
    private lateinit var optionMenu: Menu
    /**
     * Null until a fetch returns a non-empty list; initView and addEventToCal dereference it with
     * !!, so they must run only after that.
     */
    private var notiEvent: Event? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_event)

        session = SessionManager(applicationContext)

        val eventsDetailToolbar = findViewById<View>(R.id.notiEventsDetailToolbar)
        val toolbar = eventsDetailToolbar.findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        setTitle(R.string.notification_event_toolbar_title)

        // Without either extra, only a toast is shown: no fetch runs, the views stay empty and the
        // activity stays open.
        if (intent.hasExtra(NOTI_EXTRA_ID)) {
            setupView(intent.getStringExtra(NOTI_EXTRA_ID) as String)
        } else if (intent.hasExtra(FEAT_ID_KEY)) {
            setupView(intent.getStringExtra(FEAT_ID_KEY) as String)
        } else {
            Toast.makeText(
                    this,
                    R.string.notification_event_something_wrong,
                    Toast.LENGTH_SHORT)
                    .show()
        }
    }

    open fun setupView(eventID: String) {
        // A null current user ID throws here, before any request is made.
        val userID = session.currentUserID!!
        val nationID = resources.getString(R.string.nation_id)
        val apiService = (ApiClient.client.create(APIService::class.java))
        var call: Call<ArrayList<Event>>

        // Only a userType of exactly "guest" uses the guest endpoint; any other value, including
        // null, uses the regular one.
        call = if (session.userType == "guest") {
            (apiService.retrieveSingleGuestEvent(nationID, eventID, userID))
        } else {
            (apiService.retrieveSingleEvent(nationID, eventID, userID))
        }

        // The request runs asynchronously, and on Android Retrofit delivers these callbacks on the
        // main thread, so initView may update views directly.
        call.enqueue(object : Callback<ArrayList<Event>> {
            override fun onResponse(
                    call: Call<ArrayList<Event>>?,
                    response: retrofit2.Response<ArrayList<Event>>?
            ) {
                if (response!!.isSuccessful) {
                    // Only the first event in the list is used; a null or empty body is treated as
                    // removed content, and the alert then closes the activity.
                    if (!response.body().isNullOrEmpty()) {
                        this@NotificationEventActivityTemplate.notiEvent =
                                response.body()!!.first()
                        initView()
                    } else {
                        showErrorAlert()
                    }
                } else {
                    // A non-2xx status is only logged: no alert is shown and the screen stays
                    // empty.
                    Log.d(TAG, "Response was unsuccessful")
                }
            }

            override fun onFailure(call: Call<ArrayList<Event>>?, t: Throwable) {
                Log.e(TAG, "There was an error: $t")
                // Network and parsing failures show the same removed-content alert.
                showErrorAlert()
            }
        })
    }

    open fun showErrorAlert() {
        val errorDialog = AlertDialog.Builder(this)
        errorDialog.setTitle(R.string.content_removed_title)
        errorDialog.setMessage(R.string.content_removed_message)
        // Dismissing the dialog by any means also finishes the activity, not only the OK button.
        errorDialog.setOnDismissListener { this.finish() }
        errorDialog.setPositiveButton(R.string.OK) { _, _ ->
            this@NotificationEventActivityTemplate.finish()
        }

        val alert = errorDialog.create()
        alert.show()
    }

    open fun initView() {
        // Runs from the network callback. A response that comes before the menu exists leaves
        // the menu to onCreateOptionsMenu, which calls setupMenuForEvent again.
        setupMenuForEvent()
        Picasso.get().load(this.notiEvent!!.image).into(notiEventDetailImageView)

        notiEventDetailTitleTextView.setText(this.notiEvent!!.headline)

        // The formatter depends on which fields are empty. With no enddate, no endtime and a
        // starttime, startDateStartTime is used; with an enddate and both times empty,
        // startEndDate is used; with an enddate and either time set, startEndDateStartEndTime is
        // used. Each !! throws if the chosen formatter returns null.
        val date = when {
            (this.notiEvent!!.enddate.isNullOrEmpty()) -> {
                if (this.notiEvent!!.endtime.isNullOrEmpty()) {
                    if (this.notiEvent!!.starttime.isNullOrEmpty()) {
                        this.notiEvent!!.startDateConverted()!!
                    } else {
                        this.notiEvent!!.startDateStartTime()!!
                    }
                } else {
                    if (this.notiEvent!!.starttime.isNullOrEmpty()) {
                        this.notiEvent!!.startDateEndTime()!!
                    } else {
                        this.notiEvent!!.startDateStartTimeEndTime()!!
                    }
                }
            }

            else -> {
                if (this.notiEvent!!.endtime.isNullOrEmpty() &&
                                this.notiEvent!!.starttime.isNullOrEmpty()
                ) {
                    this.notiEvent!!.startEndDate()!!
                } else {
                    this.notiEvent!!.startEndDateStartEndTime()!!
                }
            }
        }

        notiEventDetailDateTextView.setText(date)

        // Only null hides the location; an empty string is still shown through the template.
        // INVISIBLE keeps the view's space in the layout.
        if (this.notiEvent!!.location != null) {
            notiEventDetailLocationTextView.text =
                    getString(R.string.event_detail_at, this.notiEvent!!.location)
        } else {
            notiEventDetailLocationTextView.visibility = View.INVISIBLE
        }
        notiEventDetailBodyTextView.text = this.notiEvent!!.body
    }

    override fun onBackPressed() {
        // When opened with FEAT_ID_KEY, back simply finishes. Otherwise MainDashboard is started
        // with CLEAR_TOP, which removes any activities above an existing MainDashboard in the
        // task.
        if (!intent.hasExtra(FEAT_ID_KEY)) {
            val mainDashActivity = Intent(this, MainDashboard::class.java)
            mainDashActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mainDashActivity)
        }
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.event_detail_menu, menu)
        optionMenu = menu!!

        // Hidden by default so the calendar item cannot be tapped before notiEvent is set, since
        // addEventToCal dereferences it.
        optionMenu.findItem(R.id.event_to_cal).isVisible = false
        optionMenu.findItem(R.id.event_to_cal).isCheckable = false
        setupMenuForEvent()

        return true
    }

    open fun setupMenuForEvent() {
        if (notiEvent != null && ::optionMenu.isInitialized) {
            // Events of type "N" keep the calendar item hidden; every other type, including null,
            // shows it.
            if (notiEvent!!.type == "N") {
                optionMenu.findItem(R.id.event_to_cal).isVisible = false
                optionMenu.findItem(R.id.event_to_cal).isCheckable = false
            } else {
                optionMenu.findItem(R.id.event_to_cal).isVisible = true
                optionMenu.findItem(R.id.event_to_cal).isCheckable = true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.event_to_cal) {
            Log.d(TAG, "Menu item clicked")
            addEventToCal()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    open fun addEventToCal() {
        val calIntent = Intent(Intent.ACTION_INSERT)
        calIntent.type = "vnd.android.cursor.item/event"
        // One Calendar is reused for both times; the begin millis are copied into the intent
        // before the end branch overwrites calendar.time.
        val calendar = Calendar.getInstance()

        // startdate is required in both branches; starttime only adds a time of day to it.
        if (notiEvent!!.starttime.isNullOrEmpty()) {
            calendar.time = notiEvent!!.calDate(notiEvent!!.startdate!!)
            calIntent.putExtra(
                    CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    calendar.timeInMillis
            )
        } else {
            calendar.time = notiEvent!!.calDateAndTime(
                    notiEvent!!.startdate!!,
                    notiEvent!!.starttime!!
            )
            calIntent.putExtra(
                    CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    calendar.timeInMillis
            )
        }

        // The end time is chosen in four ways. With no enddate and no endtime, the end is begin
        // plus 3,600,000 ms, so a 10:00 begin gives 11:00. With only an endtime, the end falls on
        // the start date at that time. With an enddate, it is used alone or together with endtime.
        if (notiEvent!!.enddate.isNullOrEmpty()) {
            if (notiEvent!!.endtime.isNullOrEmpty()) {
                // No end date or time: default to a one-hour event
                calIntent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        calendar.timeInMillis + 60 * 60 * 1000
                )
            } else {
                calendar.time = notiEvent!!.calDateAndTime(
                        notiEvent!!.startdate!!,
                        notiEvent!!.endtime!!
                )
                calIntent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        calendar.timeInMillis
                )
            }
        } else {
            if (notiEvent!!.endtime.isNullOrEmpty()) {
                calendar.time = notiEvent!!.calDate(notiEvent!!.enddate!!)
                calIntent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        calendar.timeInMillis
                )
            } else {
                calendar.time = notiEvent!!.calDateAndTime(
                        notiEvent!!.enddate!!,
                        notiEvent!!.endtime!!
                )
                calIntent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        calendar.timeInMillis
                )
            }
        }

        // Date-only events are still sent as timed events, so their begin is whatever time calDate
        // assigns.
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)

        calIntent.putExtra(CalendarContract.Events.TITLE, notiEvent!!.headline)

        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, notiEvent!!.body)

        if (!notiEvent!!.location.isNullOrEmpty()) {
            calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, notiEvent!!.location)
        }

        // If no installed app handles ACTION_INSERT for this type, startActivity throws
        // ActivityNotFoundException.
        startActivity(calIntent)
    }
}
