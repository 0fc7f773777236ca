/*
 * Shows the profile screen for a guest user, with a logout button and a share-the-app action.
 * onCreate sets up the toolbar and, on Lollipop and later, the shared-element reflow and
 * title-blanking hooks. It records in hasExitAnimations that an enter transition started, so
 * onBackPressed blanks the title only in that case. Logout clears the login flag and each stored
 * session value through SessionManager, then opens StartActivity and finishes this activity along
 * with those below it that share its affinity.
 */
package template.viewControllers

import android.app.SharedElementCallback
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.transition.Transition
import android.view.View
import android.widget.Button

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.StartActivity
import ca.pridedor.android.ngoe.helpers.SessionManager

import template.transitionHelpers.ReflowTextTemplate

/**
 * Abstract, so subclasses inherit the whole screen setup.
 */
abstract class GuestProfileActivityTemplate : AppCompatActivity() {
    /**
     * Assigned before the logout listener is attached, so logoutGuest always finds it initialised.
     */
    private lateinit var session: SessionManager

    /**
     * Set to true only in onSharedElementStart, so it stays false below Lollipop or when the
     * screen opens without a shared element.
     */
    private var hasExitAnimations = false


/**
 * Code that performs when the view is first loaded.
 *
 * @param savedInstanceState contains the saved states of the view.
 */

override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_profile)
        title = getString(R.string.dash_profile)


        //Setup Action Bar
        val myToolbar = findViewById<View>(R.id.guestProfileToolbar)
        setSupportActionBar(myToolbar.findViewById(R.id.toolbar))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(object : SharedElementCallback() {
                override fun onSharedElementStart(
                    sharedElementNames: List<String>,
                    sharedElements: List<View>,
                    sharedElementSnapshots: List<View>
                ) {
                    ReflowTextTemplate.setupReflow(intent, findViewById(R.id.toolbarOverlayAnimationText))
                    // Records that a shared-element enter ran; onBackPressed reads this to decide
                    // whether to blank the title.
                    hasExitAnimations = true
                }

                override fun onSharedElementEnd(
                    sharedElementNames: List<String>,
                    sharedElements: List<View>,
                    sharedElementSnapshots: List<View>
                ) {
                    ReflowTextTemplate.setupReflow(ReflowTextTemplate.ReflowableTextView(findViewById(R.id.toolbarOverlayAnimationText)))
                }
            })
            this.window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition?) {
                    // The title is a single space during the transition and is restored to the
                    // profile title when it ends.
                    title = " "
                }

                override fun onTransitionEnd(transition: Transition?) {
                    title = getString(R.string.dash_profile)
                }

                override fun onTransitionCancel(transition: Transition?) {

                }

                override fun onTransitionPause(transition: Transition?) {

                }

                override fun onTransitionResume(transition: Transition?) {

                }
            })
        }

        // Session manager
        session = SessionManager(applicationContext)

        // Get the Logout button and setup the calls from the UI
        val btnLogout = findViewById<Button>(R.id.guestlogoutButton)
        // The listener calls logoutGuest, which ends this activity.
        btnLogout.setOnClickListener { logoutGuest() }

        findViewById<View>(R.id.share_app).setOnClickListener {
            // An implicit ACTION_SEND with plain text, wrapped in createChooser so the user picks
            // any app that accepts it.
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text))
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, getString(R.string.share_this_app)))
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Skipped when no shared-element enter ran, so an ordinary back keeps the title visible.
        if (hasExitAnimations) title = " "
    }

// Logout the guest user.
private fun logoutGuest() {
        // Mark the user as logged out
        session.setLogin(false)

        // Clear current session
        session.currentSession = null
        // The category id, user id and user type are all set to null along with the current
        // session.
        session.setCurrentCategoryID(null)
        session.setCurrentUserID(null)
        // The StartActivity intent uses CLEAR_TOP with NEW_TASK, and finishAffinity then finishes
        // this activity and those beneath it in the task with the same affinity, so back cannot
        // return to this profile.
        session.userType = null

        // Launch the Start Activity which tells them to sign up or login
        val intent = Intent(this, StartActivity::class.java)

        // Closing all the Activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        // Start the new Activity
        startActivity(intent)

        // Close the Profile Activity
        finishAffinity()
    }

}
