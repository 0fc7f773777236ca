/*
 * Shows a fixed list of six FAQ questions, each expanding to its answer, in an ExpandableListView
 * under a support toolbar. onCreate sets up the toolbar first. On Lollipop and later it then hooks
 * the shared-element enter transition, so the overlay text view is handed to ReflowTextTemplate
 * and the title is blanked while the transition runs. After that, prepareListData fills the two
 * lateinit fields, which must happen before FaqListAdapter is built from them. The header list and
 * the child map share keys: each question string maps to a one-element list holding its answer.
 */
package template.viewControllers

import android.app.SharedElementCallback
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.transition.Transition
import android.view.View
import android.widget.ExpandableListView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.adapters.FaqListAdapter

import java.util.ArrayList
import java.util.HashMap

import template.transitionHelpers.ReflowTextTemplate

/**
 * Abstract, so it can only be launched through a concrete subclass, which inherits this whole
 * screen setup.
 */
abstract class FAQActivityTemplate : AppCompatActivity() {


override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        title = getString(R.string.dash_faqs)


        //MARK: - Setup Action Bar
        val myToolbar = findViewById<View>(R.id.faqsToolbar)
        // The action bar is the toolbar nested inside the faqsToolbar include, not the outer view
        // found above.
        setSupportActionBar(myToolbar.findViewById(R.id.toolbar))

    // Shared-element callbacks and window transitions exist only from Lollipop, so on older
    // devices the title just keeps the text set above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(object : SharedElementCallback() {

                override fun onSharedElementStart(sharedElementNames: List<String>, sharedElements: List<View>,                                                    sharedElementSnapshots: List<View>) {
                    // When the enter transition starts, the launching intent and the overlay text
                    // view are passed to setupReflow.
                    ReflowTextTemplate.setupReflow(intent, findViewById(R.id.toolbarOverlayAnimationText))
                }

                override fun onSharedElementEnd(sharedElementNames: List<String>, sharedElements: List<View>,                                                sharedElementSnapshots: List<View>) {
                    // When the transition ends, setupReflow is called again with the same overlay
                    // view wrapped in ReflowableTextView.
                    ReflowTextTemplate.setupReflow(ReflowTextTemplate.ReflowableTextView(findViewById(R.id.toolbarOverlayAnimationText)))
                }
        })

        this.window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition?) {
                // The title is a single space while the shared element animates, and
                // onTransitionEnd puts the FAQ title back.
                title = " "
            }

            override fun onTransitionEnd(transition: Transition?) {
                title = getString(R.string.dash_faqs)
            }

            override fun onTransitionCancel(transition: Transition?) {

            }

            override fun onTransitionPause(transition: Transition?) {

            }

            override fun onTransitionResume(transition: Transition?) {

            }
        })
    }

    // preparing list data
        prepareListData()

    // Must come after prepareListData, because reading either lateinit field before it is assigned
    // throws UninitializedPropertyAccessException.
    listAdapter = FaqListAdapter(this, listDataHeader, listDataChild)

    val expListView = findViewById<ExpandableListView>(R.id.faq_expandable_list)
        // setting list adapter
        expListView.setAdapter(listAdapter)
}

    override fun onBackPressed() {

        super.onBackPressed()
        // The title is blanked after super on every back press, whatever the SDK level.
        title = " "
    }



private lateinit var listAdapter: FaqListAdapter


/*
 * preparing the list data
 */
fun prepareListData() {
        // The field is typed as a read-only List, so the adds below cast it back to ArrayList; the
        // order of the adds fixes indices 0 to 5, which are used when filling the map.
        listDataHeader = ArrayList()
        // Each call assigns fresh collections to both fields rather than appending to the old
        // ones.
        listDataChild = HashMap()

        // Adding header data
        (listDataHeader as ArrayList<String>).add(getString(R.string.faq_forgot_password_question))
        (listDataHeader as ArrayList<String>).add(getString(R.string.faq_what_is_this_for_question))
        (listDataHeader as ArrayList<String>).add(getString(R.string.faq_will_this_app_work_without_internet_connection_question))
        (listDataHeader as ArrayList<String>).add(getString(R.string.faq_why_do_I_need_account_question))
        (listDataHeader as ArrayList<String>).add(getString(R.string.faq_why_accept_push_notifications_question))
        (listDataHeader as ArrayList<String>).add(getString(R.string.faq_how_to_contact_support_question))

        // Adding child data
        val reset_password = ArrayList<String>()
        // Each answer sits in its own single-element list, which becomes the only child row under
        // its question.
        reset_password.add(getString(R.string.faq_forgot_password_answer))

        val what_is_it_for = ArrayList<String>()
        what_is_it_for.add(getString(R.string.faq_what_is_this_for_answer))

        val no_internet = ArrayList<String>()
        no_internet.add(getString(R.string.faq_will_this_app_work_without_internet_connection_answer))

        val need_account = ArrayList<String>()
        need_account.add(getString(R.string.faq_why_do_I_need_account_answer))

        val accept_notification = ArrayList<String>()
        accept_notification.add(getString(R.string.faq_why_accept_push_notifications_answer))

        val contact_support = ArrayList<String>()
        contact_support.add(getString(R.string.faq_how_to_contact_support_answer))

        // The keys are the question strings themselves, so two questions with identical text would
        // share one entry, and the later put would win.
        listDataChild.put(listDataHeader[0], reset_password)
        listDataChild.put(listDataHeader[1], what_is_it_for)
        listDataChild.put(listDataHeader[2], no_internet)
        listDataChild.put(listDataHeader[3], need_account)
        listDataChild.put(listDataHeader[4], accept_notification)
        listDataChild.put(listDataHeader[5], contact_support)

    }

    /**
     * Both fields are assigned only in prepareListData.
     */
    private lateinit var listDataHeader: List<String>
    private lateinit var listDataChild: HashMap<String, List<String>>

}
