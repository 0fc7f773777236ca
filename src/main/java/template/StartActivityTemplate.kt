/*
 * Serves as a launch-screen base activity that decides where the app goes first, using the stored
 * state in SessionManager. onCreate checks that state: a saved user login with both credentials,
 * or a guest session, is renewed through the API, and anything else goes to login after a 100 ms
 * delay. A successful renewal stores the returned session and then opens either a notification
 * target or the dashboard. A failed request or a non-200 status sends the user to login instead.
 * Constructor flags control whether the layout is hidden and whether the login and dashboard
 * transitions animate the start_logo view as a shared element.
 */
package template

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.paymentsModule.TabbedPaymentActivity
import ca.pridedor.android.ngoe.viewControllers.DocumentViewerActivity
import ca.pridedor.android.ngoe.viewControllers.DynamicFormActivity
import ca.pridedor.android.ngoe.viewControllers.LoginActivity
import ca.pridedor.android.ngoe.viewControllers.MainDashboard
import ca.pridedor.android.ngoe.viewControllers.NotificationEventActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.Guest
import template.models.User

/**
 * showLayout hides the start_root view, and the two animation flags are read separately:
 * withLoginAnimations for every jump to LoginActivity, and withDashboardAnimations for every jump
 * to MainDashboard.
 */
abstract class StartActivityTemplate (
 private val showLayout: Boolean = true,
 private val withLoginAnimations: Boolean = false,
 private val withDashboardAnimations: Boolean = false): AppCompatActivity() {
    /**
     * Assigned in onCreate before either renewal method runs, so calling those open methods before
     * onCreate would throw UninitializedPropertyAccessException.
     */
    private lateinit var session: SessionManager

    companion object {
        /**
         * Extra key under which the notification's nid is forwarded to each target activity in
         * handelNotificationIntent.
         */
        private var NOTI_EXTRA_ID = "NotificationId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because start_root here and start_logo in the transitions
        // are looked up with findViewById.
        setContentView(R.layout.activity_start)

        // Hiding the root only changes its visibility, so the views stay inflated and start_logo
        // can still be found.
        if (!showLayout) {val layout = findViewById<ConstraintLayout>(R.id.start_root); layout.visibility = View.GONE}

        session = SessionManager(applicationContext)
        // Both session branches return early so the delayed jump to login is never scheduled. A
        // logged-in session whose userType is neither "user" nor "guest", or a user without both
        // stored credentials, falls through to login.
        if (session.isLoggedIn && session.userType == "user" && session.currentUsername != null && session.currentPass != null) { updatedCurrentUserSession(); return }
        if (session.isLoggedIn && session.userType == "guest") { updatedCurrentGuestSession(); return }

        // A Handler built without a Looper binds to the calling thread's looper, which is the main
        // thread inside onCreate, so the delayed block runs on the UI thread after 100 ms.
        var handler = Handler()
        handler.postDelayed({
            if (withLoginAnimations) {
                // Pairs the start_logo view with the transition name "logo_transition".
                // supportFinishAfterTransition then closes this activity after the exit transition
                // rather than at once.
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById(R.id.start_logo), "logo_transition")
                startActivity(Intent(this, LoginActivity::class.java), compat.toBundle())
                supportFinishAfterTransition()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }, 100)
    }

    open fun updatedCurrentUserSession() {
        val mUsername = session.currentUsername
        val mPass = session.currentPass
        val nationId = resources.getString(R.string.nation_id)
        val apiId = resources.getString(R.string.api_id)
        // A null or empty stored token is sent as an empty string, so the request always carries a
        // non-null token value.
        val notificationToken = if (session.notificationToken.isNullOrEmpty()) "" else session.notificationToken!!
        val deviceType = resources.getString(R.string.device_type)

        // Without both stored credentials no request is sent; onCreate opens login instead.
        if (mUsername != null && mPass != null) {
            val apiService = ApiClient.client.create(APIService::class.java)
            // enqueue sends the login asynchronously, and on Android Retrofit delivers these
            // callbacks on the main thread, so starting activities from them is allowed.
            apiService.userLogin(mUsername, mPass, nationId, notificationToken, deviceType, apiId).enqueue(object :  Callback<User> {
                // Network or conversion failures end at the login screen, with the same animation
                // choice as the delayed path in onCreate.
                override fun onFailure(call: Call<User>, t: Throwable) {
                    if (withLoginAnimations) {
                        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this@StartActivityTemplate, findViewById(R.id.start_logo), "logo_transition")
                        startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java), compat.toBundle())
                        supportFinishAfterTransition()
                    } else {
                        startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java))
                        finish()
                    }
                }

                override fun onResponse(call: Call<User>, response: Response<User>) {
                    // For a non-2xx HTTP response Retrofit's body() is null, so those responses
                    // also take the login branch. Success needs the body's own statuscode to equal
                    // 200.
                    if (response.body() != null && response.body()!!.statuscode == 200) {
                        // The fresh session is saved before any navigation, so the activity opened
                        // next reads the renewed value.
                        session.currentSession = response.body()!!.session

                        // A "location" extra in the launch intent hands routing to
                        // handelNotificationIntent, and the return stops the dashboard from also
                        // being started.
                        if (this@StartActivityTemplate.intent.hasExtra("location")) { handelNotificationIntent(); return}

                        if (withDashboardAnimations) {
                            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this@StartActivityTemplate, findViewById(R.id.start_logo), "logo_transition")
                            startActivity(Intent(this@StartActivityTemplate, MainDashboard::class.java), compat.toBundle())
                            supportFinishAfterTransition()
                        } else {
                            startActivity(Intent(this@StartActivityTemplate, MainDashboard::class.java))
                            finish()
                        }
                    } else {
                        // Any other status code, for example 401 in the body, is treated as a
                        // failed renewal.
                        if (withLoginAnimations) {
                            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this@StartActivityTemplate, findViewById(R.id.start_logo), "logo_transition")
                            startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java), compat.toBundle())
                            supportFinishAfterTransition()
                        } else {
                            startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java))
                            finish()
                        }
                    }
                }
            })
        }
    }

    open fun updatedCurrentGuestSession() {
        val nationId = resources.getString(R.string.nation_id)
        val apiId = resources.getString(R.string.api_id)
        val deviceType = resources.getString(R.string.device_type)
        val notificationToken = if (session.notificationToken.isNullOrEmpty()) "" else session.notificationToken!!

        // The guest login sends only device, nation and API identifiers with the token, with no
        // username or password.
        val apiService = ApiClient.client.create(APIService::class.java)
        apiService.guestLogin(notificationToken, deviceType, nationId, apiId).enqueue(object :
            Callback<Guest> {
            override fun onFailure(call: Call<Guest>?, t: Throwable?) {
                if (withLoginAnimations) {
                    val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this@StartActivityTemplate, findViewById(R.id.start_logo), "logo_transition")
                    startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java), compat.toBundle())
                    supportFinishAfterTransition()
                } else {
                    startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java))
                    finish()
                }
            }

            override fun onResponse(call: Call<Guest>?, response: Response<Guest>?) {
                // Unlike the user path, this also requires isSuccessful, meaning an HTTP code in
                // 200..299, before reading the body's statuscode.
                if (response!!.isSuccessful && response.body() != null && response.body()!!.statuscode == 200) {
                    session.currentSession = response.body()!!.session

                    // Same notification hand-off as the user path, after the session has been
                    // stored.
                    if (this@StartActivityTemplate.intent.hasExtra("location")) { handelNotificationIntent(); return}

                    if (withDashboardAnimations) {
                        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this@StartActivityTemplate, findViewById(R.id.start_logo), "logo_transition")
                        startActivity(Intent(this@StartActivityTemplate, MainDashboard::class.java), compat.toBundle())
                        supportFinishAfterTransition()
                    } else {
                        startActivity(Intent(this@StartActivityTemplate, MainDashboard::class.java))
                        finish()
                    }
                } else {
                    // A guest renewal that is rejected also ends at login rather than starting a
                    // new guest session.
                    if (withLoginAnimations) {
                        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this@StartActivityTemplate, findViewById(R.id.start_logo), "logo_transition")
                        startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java), compat.toBundle())
                        supportFinishAfterTransition()
                    } else {
                        startActivity(Intent(this@StartActivityTemplate, LoginActivity::class.java))
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Maps the launch intent's "location" extra to a screen and forwards "nid" under
     * NOTI_EXTRA_ID. A missing nid is forwarded as null. A null or unknown location, for example
     * "SettingsView", falls through to the dashboard below.
     */
    open fun handelNotificationIntent() {
        val location = intent.getStringExtra("location")
        val nid = intent.getStringExtra("nid")

        if (location != null) {
            when (location) {
                "EventDetailMainView" -> {
                    // This local intent shadows the activity's own intent property, which was
                    // already read for location and nid above.
                    val intent = Intent(this, NotificationEventActivity::class.java)
                    intent.putExtra(NOTI_EXTRA_ID, nid)
                    startActivity(intent)
                    // Each notification target opens without a shared-element animation and
                    // replaces this activity, and the return skips the dashboard fallback.
                    finish()
                    return
                }
                "DocumentMainView" -> {
                    val intent = Intent(this, DocumentViewerActivity::class.java)
                    intent.putExtra(NOTI_EXTRA_ID, nid)
                    startActivity(intent)
                    finish()
                    return
                }
                "FormsMainView" -> {
                    val intent = Intent(this, DynamicFormActivity::class.java)
                    intent.putExtra(NOTI_EXTRA_ID, nid)
                    startActivity(intent)
                    finish()
                    return
                }
                "PaymentDetailMainView" -> {
                    val intent = Intent(this, TabbedPaymentActivity::class.java)
                    intent.putExtra(NOTI_EXTRA_ID, nid)
                    startActivity(intent)
                    finish()
                    return
                }
            }
        }

        // Reached only when no known location matched, so notification-driven launches still end
        // on the dashboard.
        if (withDashboardAnimations) {
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById(R.id.start_logo), "logo_transition")
            startActivity(Intent(this, MainDashboard::class.java), compat.toBundle())
            supportFinishAfterTransition()
        } else {
            startActivity(Intent(this, MainDashboard::class.java))
            finish()
        }
    }
}
