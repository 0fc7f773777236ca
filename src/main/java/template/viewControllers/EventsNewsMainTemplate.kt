/*
 * Fetches one list of items from the remote API and shows it as news only, events only, or both in
 * two sections, depending on an int extra in the launching intent. onCreate reads that mode, sets
 * the titles, wires the Lollipop+ shared-element enter animation, builds the RecyclerView and
 * starts the first fetch. populateEventsList sorts the response into eventsArray and newsArray,
 * then picks an adapter or the empty view for the mode. Swipe-to-refresh replaces the three lists
 * and fetches again, and both network callbacks hide the progress bar and the refresh spinner.
 */
package template.viewControllers

import android.app.SharedElementCallback
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.transition.Transition
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.adapters.EventRecyclerViewAdapter
import ca.pridedor.android.ngoe.adapters.EventSectionViewAdapter
import ca.pridedor.android.ngoe.helpers.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.Event
import template.models.EventSections
import template.transitionHelpers.ReflowTextTemplate

/**
 * Subclasses get the whole screen from this base; callers choose the content by putting one of the
 * TYPE_ constants under EXTRA_NEWS_EVENT_TYPE.
 */
abstract class EventsNewsMainTemplate : AppCompatActivity() {

    /**
     * Set to true once a shared-element enter starts, so onBackPressed knows a reverse transition
     * will run.
     */
    private var hasExitAnimations = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayout: LinearLayoutManager
    private lateinit var session: SessionManager
    /**
     * These three lists are filled by appending in onResponse, so they must be replaced with empty
     * ones before every fetch.
     */
    private lateinit var eventsArray: ArrayList<Event>
    private lateinit var eventSectionArrayList : ArrayList<EventSections>
    private lateinit var newsArray: ArrayList<Event>
    private lateinit var swipeCont: SwipeRefreshLayout
    private lateinit var pBar: ProgressBar
    private var newsEventType: Int = TYPE_NEWS_EVENT

    companion object {

        private const val TAG = "MainEventsActivity"
        /**
         * Intent key for the mode, and the three modes; getTitleString and onResponse send every
         * value other than 1 or 2 to the combined view.
         */
        const val EXTRA_NEWS_EVENT_TYPE = "newsEventType"
        const val TYPE_NEWS_EVENT = 0
        const val TYPE_NEWS = 1
        const val TYPE_EVENT = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_news_main)

        eventsArray = ArrayList()
        newsArray = ArrayList()
        eventSectionArrayList = ArrayList()

        // A missing extra yields TYPE_NEWS_EVENT, and any value other than TYPE_NEWS or
        // TYPE_EVENT falls through to the combined events-and-news view.
        newsEventType = intent.getIntExtra(EXTRA_NEWS_EVENT_TYPE, TYPE_NEWS_EVENT)
        setTitle(getTitleString())
        // The same title is written onto the overlay text view, which is the view the reflow
        // animation works on.
        findViewById<TextView>(R.id.toolbarOverlayAnimationText).text = getTitleString()

        setSupportActionBar(findViewById<View>(R.id.eventsToolbar).findViewById(R.id.toolbar))

        // Shared-element callbacks and window transitions need API 21, so older devices skip the
        // animation setup entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(object : SharedElementCallback() {
                override fun onSharedElementStart(sharedElementNames: List<String>?, sharedElements: List<View>?, sharedElementSnapshots: List<View>?) {
                    // Hands the launching intent and the overlay text view to ReflowTextTemplate
                    // at the start of the enter animation, and records that an animated entry
                    // happened.
                    ReflowTextTemplate.setupReflow(intent, findViewById(R.id.toolbarOverlayAnimationText))
                    hasExitAnimations = true
                }

                override fun onSharedElementEnd(sharedElementNames: List<String>?, sharedElements: List<View>?, sharedElementSnapshots: List<View>?) {
                    ReflowTextTemplate.setupReflow(ReflowTextTemplate.ReflowableTextView(findViewById(R.id.toolbarOverlayAnimationText)))
                }
            })

            // The action bar title is blanked while the shared element moves and restored when it
            // ends, so only the overlay text shows the title during the animation.
            window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    title = getTitleString()
                }

                override fun onTransitionStart(transition: Transition) {
                    title = " "
                }

                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
            })
        }

        // The bar is made visible before the first fetch and is hidden again in both onFailure and
        // onResponse.
        pBar = findViewById(R.id.event_list_progress_Bar)
        pBar.visibility = ProgressBar.VISIBLE
        setupRecyclerView()
        populateEventsList()

        swipeCont = findViewById(R.id.events_swipe_reload)
        // Without the fresh lists, each pull would append every item again and the combined mode
        // would gain two more sections per refresh.
        swipeCont.setOnRefreshListener {
            eventsArray = ArrayList()
            newsArray = ArrayList()
            eventSectionArrayList = ArrayList()
            populateEventsList()
        }
    }

    override fun onBackPressed() {
        // The title is cleared after super.onBackPressed only when an animated entry happened, so
        // the toolbar text is blank during the return transition.
        super.onBackPressed()
        if (hasExitAnimations) {
            title = " "
        }
    }

    /**
     * Maps the mode to a string resource; for example, 1 gives dash_news, while 0 or any unknown
     * value gives the combined title.
     */
    private fun getTitleString(): String = when (newsEventType) {
        TYPE_NEWS -> getString(R.string.dash_news)
        TYPE_EVENT -> getString(R.string.dash_events)
        else -> getString(R.string.dash_news_evetnts)
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.events_main_recycler_view)
        recyclerView.setHasFixedSize(true)
        linearLayout = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayout
    }

    /**
     * Only the news and events modes get real text; the else branch sets both labels to empty
     * strings.
     */
    private fun showEmptyView() {
        val emptyView = findViewById<View>(R.id.news_events_empty_view)
        emptyView.visibility = View.VISIBLE
        findViewById<View>(R.id.news_events_empty_view)
                .findViewById<TextView>(R.id.noNewsEventsTitle).text = when (newsEventType) {
            TYPE_NEWS -> getString(R.string.no_news)
            TYPE_EVENT -> getString(R.string.no_events)
            else -> ""

        }
        findViewById<View>(R.id.news_events_empty_view)
                .findViewById<TextView>(R.id.noNewsEventsBody).text = when (newsEventType) {
            TYPE_NEWS -> getString(R.string.there_are_no_news_for_current_user)
            TYPE_EVENT -> getString(R.string.there_are_no_events_for_current_user)
            else -> ""
        }
        recyclerView.visibility = View.GONE
    }

    private fun hideEmptyView() {
        val emptyView = findViewById<View>(R.id.news_events_empty_view)
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun populateEventsList() {
        // A new SessionManager is made on each fetch, so a refresh uses the current user ID and
        // user type.
        session = SessionManager(applicationContext)

        val userID = session.currentUserID
        val nationID = resources.getString(R.string.nation_id)
        val apiID = resources.getString(R.string.api_id)
        val apiService = ApiClient.client.create(APIService::class.java)
        // A userType of "guest" picks the guest endpoint and anything else picks the regular one;
        // userID!! throws if no user ID is stored.
        val call: Call<ArrayList<Event>> = when (session.userType) {
            "guest" -> apiService.retrieveAllGuestEvents(nationID, userID!!, apiID)
            else -> apiService.retrieveAllEvents(nationID, userID!!, apiID)
        }


        // Retrofit on Android delivers these callbacks on the main thread, which is why they
        // change views directly.
        call.enqueue(object : Callback<ArrayList<Event>> {
            override fun onFailure(call: Call<ArrayList<Event>>?, t: Throwable?) {
                // A null throwable skips the toast, but the progress bar and spinner are still
                // reset.
                if (t != null) {
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_SHORT).show()
                }
                pBar.visibility = ProgressBar.GONE
                if (swipeCont.isRefreshing) {
                    swipeCont.isRefreshing = false
                }
            }

            override fun onResponse(call: Call<ArrayList<Event>>?, response: Response<ArrayList<Event>>?) {
                // response!! throws on a null response; a non-2xx status skips the sorting and
                // only shows the json_error toast.
                if (response!!.isSuccessful) {
                    // Items of type "E" are events; everything else is news
                    response.body()?.forEach { s: Event ->
                        if (s.type == "E") {
                            eventsArray.add(s)
                        } else {
                            newsArray.add(s)
                        } }
                    when (newsEventType) {
                        TYPE_NEWS -> {
                            // In a single mode an empty list switches to the empty view, and a
                            // filled list gets a plain EventRecyclerViewAdapter.
                            if (!newsArray.isEmpty()) {
                                recyclerView.adapter = EventRecyclerViewAdapter(
                                        applicationContext,
                                        newsArray
                                )
                                hideEmptyView()
                            } else {
                                showEmptyView()
                            }
                        }
                        TYPE_EVENT -> {
                            if (!eventsArray.isEmpty()) {
                                recyclerView.adapter = EventRecyclerViewAdapter(
                                        applicationContext,
                                        eventsArray
                                )
                                hideEmptyView()
                            } else {
                                showEmptyView()
                            }
                        }
                        else -> {
                            // The combined mode always adds both sections, events first and then
                            // news, even when a list is empty, and it always hides the empty view.
                            eventSectionArrayList.add(
                                    EventSections(resources.getString(R.string.events_list_header),
                                            eventsArray,
                                            resources.getString(R.string.events_list_footer))
                            )

                            eventSectionArrayList.add(
                                    EventSections(resources.getString(R.string.news_list_header),
                                            newsArray,
                                            resources.getString(R.string.news_list_footer))
                            )

                            recyclerView.adapter =
                                    EventSectionViewAdapter(applicationContext, eventSectionArrayList)
                            hideEmptyView()
                        }
                    }

                } else {
                    Toast.makeText(applicationContext, R.string.json_error, Toast.LENGTH_SHORT).show()

                }

                // Runs after both the success and the error branch, so the bar and the refresh
                // spinner stop whatever the server returned.
                pBar.visibility = ProgressBar.GONE
                if (swipeCont.isRefreshing) {
                    swipeCont.isRefreshing = false
                }
            }
        })
    }

}
