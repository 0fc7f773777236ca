/*
 * Displays the stored profile of the signed-in user and offers logout, sharing the app and a menu
 * entry to edit the profile. getUserDetails reads the username from the session and the other
 * fields from the local database, and it runs in onCreate and in every onResume, so edits made in
 * EditProfileActivity show once the user comes back. It also sets the session and db fields that
 * logoutUser later relies on, so it must run before any logout. Logout clears the session values,
 * deletes the stored users and restarts at StartActivity. The toolbar title is handled during
 * shared-element transitions the same way as on the notifications screen.
 */
package template.viewControllers

import android.app.SharedElementCallback
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.transition.Transition
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.StartActivity
import ca.pridedor.android.ngoe.database.SQLiteHandler
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.viewControllers.EditProfileActivity

import template.models.User
import template.transitionHelpers.ReflowTextTemplate

abstract class ProfileMainTemplate : AppCompatActivity() {
    /**
     * Becomes true only when the enter shared-element callback starts; onBackPressed checks it to
     * decide whether to blank the title.
     */
    private var hasExitAnimations = false
    private lateinit var session: SessionManager
    private lateinit var db: SQLiteHandler
    private lateinit var user: User


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_main)

        title = getString(R.string.dash_profile)
        val toolbar = this.findViewById<View>(R.id.profileToolbar)
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar))

        // Transition APIs exist only from Lollipop; older devices keep the static title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(object : SharedElementCallback() {
                // Reflows the overlay text using data from the launching intent, then records that
                // the screen entered with an animation.
                override fun onSharedElementStart(sharedElementNames: MutableList<String>, sharedElements: MutableList<View>, sharedElementSnapshots: MutableList<View>) {
                    //change text
                    ReflowTextTemplate.setupReflow(intent, findViewById(R.id.toolbarOverlayAnimationText) as TextView)
                    hasExitAnimations = true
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
                    // Hides the real title while the overlay text animates; onTransitionEnd puts
                    // it back.
                    title = " "
                }

                override fun onTransitionEnd(transition: Transition?) {
                    title = getString(R.string.dash_profile)
                }
            })
        }

        // Runs again in onResume, so on first launch the fields load twice; this call also sets
        // session and db before the logout button can use them.
        getUserDetails()

        val logoutButton = findViewById(R.id.logoutButton) as Button
        logoutButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                logoutUser()
            }
        })

        //on click for implicitly sharing this app to other platforms
        val share_app = findViewById<View>(R.id.share_app)
        share_app.setOnClickListener {
            //initiate share sheet
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text))
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, getString(R.string.share_this_app)))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (hasExitAnimations) title = " "
    }

    /**
     * Reloads the fields after returning from another screen, such as the edit-profile screen.
     */
    override fun onResume() {
        super.onResume()
        getUserDetails()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_profile_menu, menu)
        // Returning true makes the inflated menu appear in the action bar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks
        val id = item!!.itemId

        if (id == R.id.action_edit) {
            //start activity to edit profile
            val i = Intent(this,EditProfileActivity::class.java)
            startActivity(i)
            // Returns true to mark the edit click as handled; other items fall through to the
            // default handling.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    fun getUserDetails() {
        // Fresh helper instances are created on every refresh and replace the ones held in the
        // fields.
        session = SessionManager(applicationContext)
        db = SQLiteHandler(applicationContext)
        user = db.getUserProfile()

        //setting the values to the fields
        val usernameValueTextView = findViewById(R.id.usernameValueTextView) as TextView
        // The username comes from the session, while the fields below come from the database
        // profile.
        usernameValueTextView.text = session.getCurrentUsername()
        val emailValueTextView = findViewById(R.id.emailValueTextView) as TextView
        emailValueTextView.text = user.email
        val fnameValueTextView = findViewById(R.id.fnameValueTextView) as TextView
        fnameValueTextView.text = user.firstname
        val lnameValueTextView = findViewById(R.id.lnameValueTextView) as TextView
        lnameValueTextView.text = user.lastname
        val houseNumberValueTextView = findViewById(R.id.houseNumberValueTextView) as TextView
        houseNumberValueTextView.text = user.houseNum
        val streetValueTextView = findViewById(R.id.streetValueTextView) as TextView
        streetValueTextView.text = user.street
        val cityValueTextView = findViewById(R.id.cityValueTextView) as TextView
        cityValueTextView.text = user.city
        val provinceValueTextView = findViewById(R.id.provinceValueTextView) as TextView
        provinceValueTextView.text = user.province
        val postalCodeValueTextView = findViewById(R.id.postalCodeValueTextView) as TextView
        postalCodeValueTextView.text = user.postalcode
    }

    fun logoutUser() {
        // Depends on session and db having been set by getUserDetails; clears the login flag
        // first, then nulls each stored session value.
        session.setLogin(false)
        //reset session
        session.setCurrentSession(null)
        session.setCurrentUsername(null)
        session.setCurrentPass(null)
        session.setCurrentUserID(null)
        session.setUserType(null)

        // Removes the stored user records from the local database.
        db.deleteUsers()

        // Launching the start activity
        val intent = Intent(this, StartActivity::class.java)
        // StartActivity is launched with CLEAR_TOP and NEW_TASK, and finishAffinity then finishes
        // this activity and those below it in the task that share its affinity, so Back does not
        // return to the signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finishAffinity()
    }
}
