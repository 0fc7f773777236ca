/*
 * Shows the document groups fetched from the API for the current session, in an abstract activity
 * that subclasses can extend by overriding initViews and populateDocumentList. onCreate sets the
 * layout and toolbar, shows the progress bar and hooks swipe-to-refresh to populateDocumentList.
 * On Lollipop and later it also ties the toolbar title reflow and title blanking to the shared
 * element enter transition. initViews configures the RecyclerView and starts the first load.
 * populateDocumentList picks the guest or regular endpoint, enqueues the call and installs either
 * an empty-state adapter or a group adapter, hiding the progress bar and refresh spinner in both
 * callbacks.
 */
package template.viewControllers

import android.annotation.SuppressLint
import android.app.SharedElementCallback
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.adapters.DocumentGroupAdapter
import ca.pridedor.android.ngoe.adapters.DocumentsGroupEmptyAdapter
import ca.pridedor.android.ngoe.helpers.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.DocumentGroup
import template.transitionHelpers.ReflowTextTemplate

@SuppressLint("Registered")
abstract class DocumentsMainTemplate : AppCompatActivity() {

    private lateinit var rv: RecyclerView
    private lateinit var data: ArrayList<DocumentGroup>
    /**
     * Stays false below Lollipop, because the only code that sets it is registered inside the
     * version check.
     */
    private var hasExitAnimation = false
    private lateinit var session: SessionManager
    private lateinit var pBar: ProgressBar
    private lateinit var swipeCont: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_documents_main)
        this.title = this.getString(R.string.documentsActivityTitle)

        //Start setup of activity
        val centreToolbar = this.findViewById<View>(R.id.documentsToolbar)
        val toolbar = centreToolbar.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)

        // Shared element callbacks and window transitions need API 21, so older devices get the
        // plain title with no reflow or blanking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Set up text reflow of the toolbar title during the shared element transition
            this.setEnterSharedElementCallback(object: SharedElementCallback(){
                override fun onSharedElementStart(sharedElementNames: MutableList<String>, sharedElements: MutableList<android.view.View>, sharedElementSnapshots: MutableList<android.view.View>) {
                    // At transition start the reflow is configured from the launching intent. At
                    // the end, on the next callback, it is configured from the overlay TextView
                    // itself.
                    ReflowTextTemplate.setupReflow(intent, this@DocumentsMainTemplate.findViewById<TextView>(R.id.toolbarOverlayAnimationText))
                    hasExitAnimation = true //Title is cleared on back press
                }

                override fun onSharedElementEnd(sharedElementNames: MutableList<String>, sharedElements: MutableList<android.view.View>, sharedElementSnapshots: MutableList<android.view.View>) {
                    ReflowTextTemplate.setupReflow(ReflowTextTemplate.ReflowableTextView(this@DocumentsMainTemplate.findViewById<TextView>(R.id.toolbarOverlayAnimationText)))
                }
            })

            this.window.sharedElementEnterTransition.addListener(object: android.transition.Transition.TransitionListener{
                override fun onTransitionStart(transition: android.transition.Transition?) {
                    // The title is blanked for the whole enter transition so only the animated
                    // overlay text is visible, and it is restored on end.
                    this@DocumentsMainTemplate.setTitle(" ")
                }

                override fun onTransitionEnd(transition: android.transition.Transition?) {
                    this@DocumentsMainTemplate.setTitle(getString(R.string.documentsActivityTitle))
                }

                override fun onTransitionCancel(transition: android.transition.Transition?) {}

                override fun onTransitionPause(transition: android.transition.Transition?) {}

                override fun onTransitionResume(transition: android.transition.Transition?) {}
            })
        }

        //Assign progress bar and force visible
        pBar = this.findViewById(R.id.document_list_progress_Bar)
        pBar.visibility = View.VISIBLE

        swipeCont = this.findViewById(R.id.document_swipe_reload)
        // A swipe reruns the same request as the first load, and both callbacks switch the refresh
        // spinner off again.
        swipeCont.setOnRefreshListener { this.populateDocumentList() }

        //Setup views
        initViews()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if(hasExitAnimation){
            setTitle(" ")
        }
    }

    open fun initViews() {
        //Setup recycler view
        rv = this.findViewById(R.id.documents_group_recycler_view)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.setHasFixedSize(true)

        //Populate list of documents
        populateDocumentList()
    }

    open fun populateDocumentList(){
        // A new SessionManager is built on each load, so a refresh reads the currently stored user
        // ID and session. Both must be non-null, or the !! below throws before any request is
        // made.
        session = SessionManager(applicationContext)
        val currentUserID = session.currentUserID
        val currentSession = session.currentSession

        //Make actual request
        val apiToken = this.resources.getString(R.string.api_id)!!
        val service = ApiClient.client.create(APIService::class.java)

        // Only the exact user type "guest" selects the guest endpoint. Any other value, including
        // null, uses allDocuments.
        val call: Call<ArrayList<DocumentGroup>> = if(session.getUserType()=="guest"){
            service.allGuestDocuments(currentSession!!, currentUserID!!, apiToken)
        } else {
            service.allDocuments(currentSession!!, currentUserID!!, apiToken)
        }
        // Retrofit on Android runs the callbacks on the main thread, which is why they touch the
        // views directly.
        call.enqueue(object: Callback<ArrayList<DocumentGroup>> {
            override fun onFailure(call: Call<ArrayList<DocumentGroup>>?, t: Throwable?) {
                if (t != null) {
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_SHORT).show()
                }
                pBar.visibility=View.GONE
                if(swipeCont.isRefreshing){
                    swipeCont.isRefreshing = false
                }
            }

            override fun onResponse(call: Call<ArrayList<DocumentGroup>>?, response: Response<ArrayList<DocumentGroup>>?) {
                // A non-successful status leaves the current adapter and data untouched, so a
                // failed refresh keeps the old list on screen.
                if (response!!.isSuccessful){
                    // A null body counts as an empty list and therefore leads to the empty-state
                    // adapter rather than a crash.
                    data = response.body() ?: ArrayList()

                    if(data.isEmpty()) {
                        rv.adapter = DocumentsGroupEmptyAdapter(this@DocumentsMainTemplate)
                    } else {
                        rv.adapter = DocumentGroupAdapter(data)
                    }
                }
                pBar.visibility= View.GONE
                if(swipeCont.isRefreshing){
                    swipeCont.isRefreshing = false
                }
            }
        })

    }
}
