/*
 * Builds the main dashboard screen as an abstract activity that subclasses pass one flag to,
 * deciding whether navigation uses shared-element transitions. On creation it shows or hides the
 * payments row from a string resource, wires pull-to-refresh, and fires two asynchronous Retrofit
 * requests: an API check that can show a blocking alert and end the activity, and a featured-event
 * fetch that fills the featured section. The featured fetch runs again on every resume and every
 * swipe refresh. Its callbacks store the event and the session in fields that the click handlers
 * later read when opening detail or profile screens.
 */
package template.viewControllers

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.paymentsModule.TabbedPaymentActivity
import ca.pridedor.android.ngoe.viewControllers.ContactUsActivity
import ca.pridedor.android.ngoe.viewControllers.DocumentsMain
import ca.pridedor.android.ngoe.viewControllers.EventDetailActivity
import ca.pridedor.android.ngoe.viewControllers.EventsNewsMain
import ca.pridedor.android.ngoe.viewControllers.FAQActivity
import ca.pridedor.android.ngoe.viewControllers.GuestProfileActivity
import ca.pridedor.android.ngoe.viewControllers.NotificationsMain
import ca.pridedor.android.ngoe.viewControllers.ProfileMain
import ca.pridedor.android.ngoe.viewControllers.WebPage

import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.ApiResponse
import template.models.Event
import template.transitionHelpers.ReflowTextTemplate

/**
 * Subclasses choose the transition style once through the constructor; every animated `show…`
 * method checks `withAnimations` and otherwise falls back to a plain `startActivity` path.
 */
abstract class MainDashboardTemplate(private val withAnimations: Boolean = false) : AppCompatActivity() {
    /**
     * Replaced by a new SessionManager on each `getFeaturedEvent` call; `showProfile` reads it,
     * which works because `onCreate` calls `getFeaturedEvent` before any tap can reach the
     * handlers.
     */
    private lateinit var session: SessionManager
    /**
     * Assigned only when a featured-event response succeeds with a body, so a later failed or
     * empty response leaves the previously loaded event in place.
     */
    private lateinit var featuredEvent: Event
    private lateinit var swipeCont: SwipeRefreshLayout

    companion object {
        private const val TAG = "MainDashboardTemplate"
        /**
         * Intent extra key under which `showFeaturedNews` passes the whole event; the detail
         * screen must read it with the same key.
         */
        private const val FEAT_EVENT_KEY = "featuredEvent"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_dashboard)

        // The payments row is toggled from a resource string, so only the exact value "Y" shows
        // it; any other value, including lowercase "y", hides it with GONE so it takes no space.
        if (getString(R.string.withPayments) == "Y") {
            val generalInfo = findViewById<View>(R.id.section_general_info)
            val paymentsItem = generalInfo.findViewById<TableRow>(R.id.paymentsTableItem)
            paymentsItem.visibility = View.VISIBLE
        } else {
            val generalInfo = findViewById<View>(R.id.section_general_info)
            val paymentsItem = generalInfo.findViewById<TableRow>(R.id.paymentsTableItem)
            paymentsItem.visibility = View.GONE
        }

        swipeCont = findViewById(R.id.feat_event_swipe_reload)
        // A pull gesture reuses the same fetch; the spinner is stopped in both callbacks of that
        // fetch, so a request that never calls back would leave it spinning.
        swipeCont.setOnRefreshListener { getFeaturedEvent() }

        // Both requests are enqueued here without waiting, so their callbacks may arrive in either
        // order.
        performAPICheck()
        getFeaturedEvent()
    }

    /**
     * On first launch `onCreate` and `onResume` both run, so the featured event is requested
     * twice; on later returns to the screen it is refreshed once.
     */
    override fun onResume() {
        super.onResume()
        getFeaturedEvent()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    open fun performAPICheck() {
        val nationID = resources.getString(R.string.nation_id)
        val apiKey= resources.getString(R.string.api_id)

        val apiService =
                ApiClient.client.create(APIService::class.java)

        val apiCheckCall = apiService.apiCheck(
            nationID, apiKey
        )

        // Retrofit's `enqueue` runs the request off the main thread and delivers these callbacks
        // back on it, which is why they can touch views and show dialogs directly.
        apiCheckCall.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>?, response: Response<ApiResponse>?) {
                // The response is force-unwrapped before any check, so a null response throws
                // here; an unsuccessful status or empty body falls through and does nothing.
                val apiCheckData = response!!.body()

                if (response.isSuccessful && apiCheckData != null) {
                    Log.d(TAG, "onResponse: ${apiCheckData.msg}")
                    // Only a body whose `code` is present and equals 666 triggers the alert; any
                    // other code, or a null code, just returns after logging the message.
                    if (apiCheckData.code != null) {
                        if (apiCheckData.code!! == 666) {
                            // The server message is shown as is and must be non-null; closing this
                            // alert ends the dashboard through `showSuccessAlert`.
                            this@MainDashboardTemplate.showSuccessAlert(apiCheckData.msg!!)
                        }
                        return
                    }
                    return
                }
            }

            override fun onFailure(call: Call<ApiResponse>?, t: Throwable?) {
                Log.d(TAG, "There was an API check error: $t")
                // A network failure only shows a short toast with the throwable's message; the
                // dashboard stays open and the check is not retried.
                if (t != null) {
                    Toast.makeText(this@MainDashboardTemplate.applicationContext, t.message, Toast.LENGTH_SHORT).show()
                    return
                }
                return
            }

        })
    }

    open fun getFeaturedEvent() {
        this.session = SessionManager(applicationContext)
        // The user id comes from the fresh session, and the `!!` in the call below throws if no
        // user id is stored. `userType` equal to "guest" picks the guest endpoint; every other
        // value uses the regular one.
        val guestUserId = this.session.currentUserID
        val nationId = resources.getString(R.string.nation_id)
        val apiKey = resources.getString(R.string.api_id)

        val getFeatEventService =
            ApiClient.client.create(APIService::class.java)

        //Dynamically creating the call depending on which user type is accessing the app
        val featEventCall: Call<Event> = if (this.session.userType == "guest")
            getFeatEventService.retrieveGuestFeaturedEvent(nationId, guestUserId!!, apiKey)
        else
            getFeatEventService.retrieveFeaturedEvent(nationId, guestUserId!!, apiKey)

        featEventCall.enqueue(object : Callback<Event> {
            override fun onResponse(call: Call<Event>?, response: Response<Event>?) {
                val respFeaturedEvent = response!!.body()
                if (response.isSuccessful && respFeaturedEvent != null) {
                    // Stored before the views are updated, so `showFeaturedNews` can open this
                    // event as soon as the row becomes clickable.
                    featuredEvent = respFeaturedEvent

                    val featuredEventNameTxtView = this@MainDashboardTemplate.findViewById<View>(R.id.section_featured)
                        .findViewById<TextView>(R.id.dashFeaturedEventTitle)
                    featuredEventNameTxtView.text = featuredEvent.headline


                    val eventEndDate = featuredEvent.enddate
                    val eventEndTime = featuredEvent.endtime
                    val eventStartTime = featuredEvent.starttime

                    // True exactly when both the end date and the end time are null or empty; the
                    // start time then decides between the first two branches below.
                    val isEventDateRangeExpired = eventEndDate.isNullOrEmpty() && eventEndTime.isNullOrEmpty()

                    // Pick the date format from which of the end date, end time and start time are set
                    val eventDate = when {
                        // The branches are tried in order and the first match wins. For example,
                        // with an end date set, an empty end time and a start time of "10:00", no
                        // earlier branch matches, so the else branch formats start and end dates
                        // with times. Every formatter result is force-unwrapped, so a null result
                        // throws.
                        isEventDateRangeExpired && eventStartTime.isNullOrEmpty() ->
                            featuredEvent.startDateConverted()!!
                        isEventDateRangeExpired && !eventStartTime.isNullOrEmpty() ->
                            featuredEvent.startDateStartTime()!!
                        eventEndDate.isNullOrEmpty() && !eventEndTime.isNullOrEmpty() && !eventStartTime.isNullOrEmpty() ->
                            featuredEvent.startDateStartTimeEndTime()!!
                        !eventEndDate.isNullOrEmpty() && eventEndTime.isNullOrEmpty() && eventStartTime.isNullOrEmpty() ->
                            featuredEvent.startEndDate()!!
                        eventEndDate.isNullOrEmpty() && !eventEndTime.isNullOrEmpty() && eventStartTime.isNullOrEmpty() ->
                            featuredEvent.startDateEndTime()!!
                        else ->
                            featuredEvent.startEndDateStartEndTime()!!
                    }

                    val featuredEventDateTxtView = this@MainDashboardTemplate.findViewById<View>(R.id.section_featured)
                        .findViewById<TextView>(R.id.dashFeaturedEventDate)
                    featuredEventDateTxtView.text = eventDate

                    // The row is clickable only while a loaded event is displayed; the empty and
                    // failure paths set this back to false.
                    this@MainDashboardTemplate.findViewById<View>(R.id.section_featured)
                        .findViewById<TableRow>(R.id.featuredNewsItem).isClickable = true

                    //Add featured event image to layout
                    Picasso.get()
                            .load(featuredEvent.image)
                            .into(this@MainDashboardTemplate.findViewById<View>(R.id.section_featured)
                                .findViewById<ImageView>(R.id.featuredEventImageView))

                } else {
                    //There is no current featured event
                    this@MainDashboardTemplate.findViewById<View>(R.id.section_featured).findViewById<TextView>(R.id.dashFeaturedEventTitle).text =
                            this@MainDashboardTemplate.getString(R.string.no_current_featured_event)
                    // With no event, the title and date fields show fixed resource strings and the
                    // image resets to a placeholder, so a previously shown event does not linger
                    // on screen.
                    this@MainDashboardTemplate.findViewById<View>(R.id.section_featured).findViewById<TextView>(R.id.dashFeaturedEventDate).text =
                            this@MainDashboardTemplate.getString(R.string.check_back_later)
                    this@MainDashboardTemplate.findViewById<View>(R.id.section_featured)
                        .findViewById<ImageView>(R.id.featuredEventImageView)
                            .setImageResource(R.drawable.events_detail_placeholder)

                    //Disable clicking on the item
                    this@MainDashboardTemplate.findViewById<View>(R.id.section_featured).findViewById<TableRow>(R.id.featuredNewsItem).isClickable = false
                }

                // Clears the pull-to-refresh spinner whether the fetch was started by a swipe,
                // `onCreate` or `onResume`.
                if (this@MainDashboardTemplate.swipeCont.isRefreshing) {
                    this@MainDashboardTemplate.swipeCont.isRefreshing = false
                }
            }

            override fun onFailure(call: Call<Event>?, t: Throwable?) {
                Log.d(TAG, "There was and error: $t")
                // On network failure the previous title, date and image stay visible; only
                // clicking is disabled, so stale content can remain shown but cannot be opened.
                this@MainDashboardTemplate.findViewById<View>(R.id.section_featured).findViewById<TableRow>(R.id.featuredNewsItem).isClickable = false

                if (this@MainDashboardTemplate.swipeCont.isRefreshing) {
                    this@MainDashboardTemplate.swipeCont.isRefreshing = false
                }
            }
        })
    }

    /**
     * Helper method to show Documents Activity
     * Instanciate an intent then starts the documents activity
     * @param view
     */
    open fun showDocuments(view: View) {
        // The animated path builds the intent itself; the plain path delegates to the matching
        // `…NoAnimation` method, so both must target the same activity.
        if (withAnimations) {
            val context = view.context
            val intent = Intent(context, DocumentsMain::class.java)

            // Reflow extras describing the tapped label are added only on API 21 and above; the
            // scene transition options below are built on every version, and the compat library
            // handles older ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ReflowTextTemplate.addExtras(
                        intent,
                        ReflowTextTemplate.ReflowableTextView(this.findViewById<View>(R.id.section_general_info)
                            .findViewById<TextView>(R.id.dashDocTextView))
                )

            }

            // The shared element is the dashboard label with the name "docTrans"; the target
            // layout needs a view with the same transition name for the element to animate.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_general_info).findViewById<TextView>(R.id.dashDocTextView),
                    "docTrans")
            startActivity(intent, options.toBundle())
        } else {
            showDocumentsNoAnimation(view)
        }
    }

    /**
     * Opens the documents screen with the default window animation and no extras.
     */
    open fun showDocumentsNoAnimation(view: View) {
        val context = view.context
        val intent = Intent(context, DocumentsMain::class.java)
        startActivity(intent)
    }

    /**
     * Helper method to show Notifications Activity
     * Instanciate an intent then starts the notifications activity
     * @param view
     */
    open fun showNotifications(view: View) {
        if (withAnimations) {
            val context = view.context
            val intent = Intent(context, NotificationsMain::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ReflowTextTemplate.addExtras(
                        intent,
                        ReflowTextTemplate.ReflowableTextView(this.findViewById<View>(R.id.section_general_info)
                            .findViewById<TextView>(R.id.dashNotiTextView))
                )

            }

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_general_info).findViewById<TextView>(R.id.dashNotiTextView),
                    "notiTrans")
            startActivity(intent, options.toBundle())
        } else {
            showNotificationsNoAnimation(view)
        }
    }

    /**
     * Opens notifications with no extras, matching the intent the animated path builds apart from
     * its transition data.
     */
    open fun showNotificationsNoAnimation(view: View) {
        val context = view.context
        val intent = Intent(context, NotificationsMain::class.java)
        startActivity(intent)
    }

    /**
     * Helper method to show News Activity
     * Instanciate an intent then starts the news activity
     * @param view
     */
    open fun showNews(view: View) {
        if (withAnimations) {
            val context = view.context
            val intent = Intent(context, EventsNewsMain::class.java)
            // showNews passes TYPE_NEWS and showEvents passes TYPE_EVENT to the same activity. The
            // animated and no-animation variants must keep passing the same value.
            intent.putExtra("newsEventType", EventsNewsMainTemplate.TYPE_NEWS)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ReflowTextTemplate.addExtras(
                        intent,
                        ReflowTextTemplate.ReflowableTextView(this.findViewById<View>(R.id.section_other)
                            .findViewById<TextView>(R.id.dashNewsTextView))
                )

            }

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_other).findViewById<TextView>(R.id.dashNewsTextView),
                    "newsEventsTrans")
            startActivity(intent, options.toBundle())
        } else {
            showNewsNoAnimation(view)
        }
    }

    /**
     * Opens the shared news/events activity with the news type extra only.
     */
    open fun showNewsNoAnimation(view: View) {
        val context = view.context
        val intent = Intent(context, EventsNewsMain::class.java)
        intent.putExtra("newsEventType", EventsNewsMainTemplate.TYPE_NEWS)
        startActivity(intent)
    }

    /**
     * Helper method to show Events Activity
     * Instanciate an intent then starts the Events activity
     * @param view
     */
    open fun showEvents(view: View) {
        // Uses the same target activity and the same "newsEventsTrans" name as `showNews`; only
        // the `newsEventType` extra and the source label differ.
        if (withAnimations) {
            val context = view.context
            val intent = Intent(context, EventsNewsMain::class.java)
            intent.putExtra("newsEventType", EventsNewsMainTemplate.TYPE_EVENT)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ReflowTextTemplate.addExtras(
                        intent,
                        ReflowTextTemplate.ReflowableTextView(this.findViewById<View>(R.id.section_other)
                            .findViewById<TextView>(R.id.dashEventsTextView))
                )
            }

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_other).findViewById<TextView>(R.id.dashEventsTextView),
                    "newsEventsTrans")
            startActivity(intent, options.toBundle())
        } else {
            showEventsNoAnimation(view)
        }
    }

    /**
     * Opens the shared news/events activity with the event type extra only.
     */
    open fun showEventsNoAnimation(view: View) {
        val context = view.context
        val intent = Intent(context, EventsNewsMain::class.java)
        intent.putExtra("newsEventType", EventsNewsMainTemplate.TYPE_EVENT)
        startActivity(intent)
    }

    /**
     * Helper method to show Profile Activity
     * Instanciate an intent then starts the Profile activity
     * @param view
     */
    open fun showProfile(view: View) {
        if (withAnimations) {
            val inT: Intent
            // The transition options are built from the profile label before the target is chosen;
            // the same label serves as the shared element for both profile screens.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_general_info).findViewById<TextView>(R.id.dashProfileTextView),
                    "profileTrans")

            // Guests get the guest profile screen; any other `userType` gets the full profile.
            // This reads `session`, which `getFeaturedEvent` sets.
            inT = if (this.session.userType == "guest")
                Intent(view.context, GuestProfileActivity::class.java)
            else
                Intent(view.context, ProfileMain::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ReflowTextTemplate.addExtras(
                        inT,
                        ReflowTextTemplate.ReflowableTextView(this.findViewById<View>(R.id.section_general_info)
                            .findViewById<TextView>(R.id.dashProfileTextView))
                )
            }
            startActivity(inT, options.toBundle())
        } else {
            showProfileNoAnimation(view)
        }
    }

    open fun showProfileNoAnimation(view: View) {
        // Chooses between the guest and full profile screens with the same `userType` test as the
        // animated path.
        val startAct = if (this.session.userType == "guest") Intent(view.context, GuestProfileActivity::class.java) else Intent(view.context, ProfileMain::class.java)
        startActivity(startAct)
    }

    /**
     * Unlike most other sections, the plain branch here starts the activity inline rather than
     * through a separate `…NoAnimation` method.
     */
    open fun showFAQs(view: View) {
        if (withAnimations) {
            val context = view.context
            val intent = Intent(context, FAQActivity::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ReflowTextTemplate.addExtras(
                        intent,
                        ReflowTextTemplate.ReflowableTextView(this.findViewById<View>(R.id.section_other)
                            .findViewById<TextView>(R.id.dashFAQTextView))
                )

            }

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_other).findViewById<TextView>(R.id.dashFAQTextView),
                    "faqTrans")
            startActivity(intent, options.toBundle())
        } else {
            val context = view.context
            startActivity(Intent(context, FAQActivity::class.java))
        }
    }

    /**
     * Contact always opens without a transition, whatever `withAnimations` is set to.
     */
    open fun showContact(view: View) {
        this.startActivity(Intent(view.context, ContactUsActivity::class.java))
    }

    open fun showPrivacyPolicy(view: View) {
        // Opens the generic web page activity with a fixed privacy policy URL and a toolbar title
        // from resources, both passed as string extras.
        val supAct = Intent(view.context, WebPage::class.java)
        supAct.putExtra("url", "https://www.vendor.example/privacy/")
        supAct.putExtra("toolbarTitle", this.getString(R.string.privacyPolicyActivityTitle))
        this.startActivity(supAct)
    }

    open fun showFeaturedNews(view: View) {
        // A loaded event whose headline is null or empty opens nothing. `featuredEvent` is read
        // here before this check, so it must already have been set by a successful fetch.
        if (this.featuredEvent.headline.isNullOrEmpty()) return

        //Opens the EventDetailActivity with the featured event
        val inT: Intent
        if (withAnimations) {
            // Uses the base context rather than the tapped view's context; only the animated
            // branch adds the scene transition from the featured image.
            inT = Intent(this.baseContext, EventDetailActivity::class.java)

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_featured)
                        .findViewById<ImageView>(R.id.featuredEventImageView),
                    "featuredImageTrans")
            // The whole event object travels in the intent, so `Event` must be one of the
            // parcelable or serializable types `putExtra` accepts.
            inT.putExtra(FEAT_EVENT_KEY, this.featuredEvent)
            this.startActivity(inT, options.toBundle())

        } else {
            inT = Intent(this.baseContext, EventDetailActivity::class.java)
            inT.putExtra(FEAT_EVENT_KEY, this.featuredEvent)
            this.startActivity(inT)
        }
    }

    /**
     * Payments follows the same pattern as FAQ, with the plain branch inline; its dashboard row is
     * visible only when the payments resource is "Y".
     */
    open fun showPayments(view: View) {
        if (withAnimations) {
            val context = view.context
            val intent = Intent(context, TabbedPaymentActivity::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ReflowTextTemplate.addExtras(
                        intent,
                        ReflowTextTemplate.ReflowableTextView(this.findViewById<View>(R.id.section_general_info)
                            .findViewById<TextView>(R.id.dashPaymentsTextView))
                )

            }

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    this.findViewById<View>(R.id.section_general_info).findViewById<TextView>(R.id.dashPaymentsTextView),
                    "paymentTrans")
            startActivity(intent, options.toBundle())
        } else {
            val context = view.context
            startActivity(Intent(context, TabbedPaymentActivity::class.java))
        }
    }

    /**
     * Despite its name, this shows a warning-titled alert whose only exits end the dashboard
     * activity; the API check uses it when the server returns code 666.
     */
    open fun showSuccessAlert(message: String) {
        val builder = AlertDialog.Builder(this)

        builder
            .setTitle(R.string.main_dashboard_app_warning_title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.OK), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, which: Int) {
                    // Tapping OK finishes the activity; the dialog also dismisses itself, which
                    // runs the dismiss listener below.
                    this@MainDashboardTemplate.finish()
                }
            })
            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface?) {
                    // Dismissing the alert in any way, including back or an outside tap, finishes
                    // the activity.
                    this@MainDashboardTemplate.finish()
                }
            })

        val dialog = builder.create()
        dialog.show()
    }
}
