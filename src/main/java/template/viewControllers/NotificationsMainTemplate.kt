/*
 * Shows the current user's notifications in a vertical list fetched from the server, with
 * pull-to-refresh and a toolbar title that is hidden while a shared-element enter transition runs.
 * onCreate sets up the toolbar, the transition hooks and the swipe listener, then initViews
 * prepares the RecyclerView and starts the first load. Every load, first or from a swipe, goes
 * through populateNotificationList, which picks the guest or regular endpoint from the session and
 * installs a new adapter when a successful reply arrives. The progress bar shown in onCreate and
 * the swipe spinner are both cleared on every reply or failure.
 */
package template.viewControllers

import android.app.SharedElementCallback
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.transition.Transition
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.adapters.NotificationAdapter
import ca.pridedor.android.ngoe.helpers.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.Notification
import template.transitionHelpers.ReflowTextTemplate

abstract class NotificationsMainTemplate : AppCompatActivity() {
    /**
     * Becomes true only when the enter shared-element callback starts, so onBackPressed blanks the
     * title only for screens entered with that transition.
     */
    private var hasExitAnimation = false
    private lateinit var session: SessionManager
    private lateinit var rv: RecyclerView
    /**
     * Holds the last successful response body; it is assigned only in onResponse, so it stays
     * uninitialized until a load succeeds.
     */
    private lateinit var data: ArrayList<Notification>
    private lateinit var swipeCont: SwipeRefreshLayout
    private lateinit var pBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_main)
        //start progress bar before populating the list
        pBar = findViewById(R.id.notification_progress_Bar)
        // Stays visible until the first request succeeds or fails; nothing turns it back on, so
        // later swipe refreshes show only the swipe spinner.
        pBar.visibility = View.VISIBLE

        title = getString(R.string.notificationActivityTitle)
        val toolbar = this.findViewById<View>(R.id.notificationToolbar)
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar))

        // Shared-element transition APIs exist only from Lollipop, so older devices skip the
        // reflow animation and keep the plain title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(object : SharedElementCallback() {
                // Reflows the overlay text using data carried by the launching intent, then
                // records that the screen entered with an animation.
                override fun onSharedElementStart(sharedElementNames: MutableList<String>, sharedElements: MutableList<View>, sharedElementSnapshots: MutableList<View>) {
                    //change text
                    ReflowTextTemplate.setupReflow(intent, findViewById(R.id.toolbarOverlayAnimationText) as TextView)
                    hasExitAnimation = true
                }

                override fun onSharedElementEnd(sharedElementNames: MutableList<String>, sharedElements: MutableList<View>, sharedElementSnapshots: MutableList<View>) {
                    ReflowTextTemplate.setupReflow(ReflowTextTemplate.ReflowableTextView(findViewById(R.id.toolbarOverlayAnimationText) as TextView))
                }
            })

            window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionResume(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                }

                override fun onTransitionStart(transition: Transition?) {
                    // Blanks the real title for the length of the transition so it does not show
                    // alongside the overlay text; onTransitionEnd restores it.
                    title = " "
                }

                override fun onTransitionEnd(transition: Transition?) {
                    title = getString(R.string.notificationActivityTitle)
                }
            })
        }
        swipeCont = findViewById(R.id.notification_swipe_reload) as SwipeRefreshLayout
        //provide swipe to refresh functionality
        swipeCont.setOnRefreshListener {
            populateNotificationList()
        }

        initViews()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super, so the title is blanked as the activity starts finishing, matching the
        // blank title used while it entered.
        if (hasExitAnimation) title = " "
    }

    private fun initViews() {
        rv = findViewById(R.id.notification_recycler_view)
        // Tells RecyclerView that adapter changes do not alter its own size, which lets it skip a
        // full layout pass on updates.
        rv.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv.layoutManager = layoutManager

        populateNotificationList()
    }

    private fun populateNotificationList() {
        //get current user ID
        session = SessionManager(applicationContext)
        // Throws if the session holds no current user ID, so this screen assumes a signed-in or
        // guest session exists.
        val userID = session.currentUserID!!
        val nationID = resources.getString(R.string.nation_id)
        val tokenString = resources.getString(R.string.api_id)

        val apiService = ApiClient.client.create(APIService::class.java)
        val call: Call<ArrayList<Notification>>
        //if current user is a guest
        if(session.userType == "guest") {
            call = apiService.allGuestNotifications(userID,nationID,tokenString)
        } //else if the current user is a regular user
        else {
            call = apiService.allNotifications(userID,nationID,tokenString)
        }

        // The request runs asynchronously, and the callbacks below change views directly, relying
        // on Retrofit delivering them on the Android main thread.
        call.enqueue(object: Callback<ArrayList<Notification>> {
            override fun onFailure(call: Call<ArrayList<Notification>>?, t: Throwable?) {
                // A null throwable skips the toast but still clears both loading indicators.
                if(t!=null) {
                    //Failed to connect to server
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_SHORT).show()
                }
                //stop displaying progress bar
                pBar.visibility = View.GONE
                if(swipeCont.isRefreshing) swipeCont.isRefreshing = false
            }

            override fun onResponse(call: Call<ArrayList<Notification>>?, response: Response<ArrayList<Notification>>?) {
                // Throws if Retrofit passes a null response. A non-2xx reply leaves the current
                // adapter in place and only stops the indicators.
                if(response!!.isSuccessful) {
                    //render notifications
                    data = response.body() ?: ArrayList()
                    val adapter = NotificationAdapter(applicationContext,data)
                    rv.adapter = adapter
                }
                //stop displaying progress bar
                pBar.visibility = View.GONE
                if(swipeCont.isRefreshing) swipeCont.isRefreshing = false
            }
        })
    }

    companion object {
        private val TAG = "NotificationActivity"
    }
}
