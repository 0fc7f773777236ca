/*
 * Base login screen offering two routes: a member login that first checks the typed username and
 * password, and a guest login that sends no credentials. Both requests run asynchronously through
 * Retrofit, sharing one progress dialog field that is built before each call and dismissed in its
 * callbacks. A response with statuscode 200 writes the login state into SessionManager (members
 * also get a row in SQLiteHandler) and opens MainDashboard, closing this activity with or without
 * a logo transition. Transport failures show an alert dialog, while non-200 bodies show the
 * server's error message as a toast.
 */
package template.viewControllers

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.database.SQLiteHandler
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.viewControllers.MainDashboard

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.Guest
import template.models.User

/**
 * withDashboardAnimations picks how MainDashboard is opened after a successful login: a
 * shared-element transition on the logo when true, a plain start and finish when false.
 */
abstract class LoginActivityTemplate(private val withDashboardAnimations: Boolean=false) : AppCompatActivity() {

    /**
     * Assigned only inside guestLoginByService and loginByService, so showpDialog and hidepDialog
     * must not run before one of those, or the lateinit read throws.
     */
    private lateinit var pDialog: ProgressDialog
    private lateinit var session: SessionManager
    private lateinit var db: SQLiteHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        // SQLite database handler
        db = SQLiteHandler(applicationContext)

        // Session manager
        session = SessionManager(applicationContext)

        // The member button goes through login, so its request is sent only after validate passes.
        val memberLoginButton = findViewById<Button>(R.id.memberLoginButton)
        memberLoginButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View){
                login()
            }
        })

        // The guest button skips validation and calls the service directly.
        val guestLoginButton = findViewById<Button>(R.id.guestLoginButton)
        guestLoginButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View){
                guestLoginByService()
            }
        })
    }

    open fun login() {
        if (!validate()) {
            onLoginFailed()
            return
        }
        loginByService()

    }

    /**
     * Unlike loginByService, this method shows the dialog only after the request is enqueued.
     */
    open fun guestLoginByService() {
        pDialog = ProgressDialog(this, com.stripe.android.R.style.Theme_AppCompat_DayNight_Dialog)
        pDialog.isIndeterminate = true
        pDialog.setMessage(this.getString(R.string.login_logging_in_guest))
        // Not cancelable, so the dialog stays up until a callback dismisses it.
        pDialog.setCancelable(false)

        val nationId = this.resources.getString(R.string.nation_id)
        val apiId = this.resources.getString(R.string.api_id)
        val deviceType = this.resources.getString(R.string.device_type)
        // A token that is null or empty is sent as an empty string; otherwise the stored token is
        // passed to the call below.
        val notification_token = if(session.getNotificationToken().isNullOrEmpty()) "" else session.getNotificationToken()

        val apiService = ApiClient.client.create(APIService::class.java)
        val call = apiService.guestLogin( notification_token!!, deviceType, nationId, apiId )
        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // and dialogs directly.
        call.enqueue( object : Callback<Guest> {
            // Implement our callback functions
            override fun onFailure(call: Call<Guest>?, t: Throwable?) {
                hidepDialog()
                showLoginAlert()
            }

            override fun onResponse(call: Call<Guest>?, response: Response<Guest>?) {
                hidepDialog()
                // A guest is accepted only when the HTTP call succeeded, a body exists and its
                // statuscode is 200; an HTTP 200 whose body says 401 goes to the else branch.
                if (response!!.isSuccessful && response.body() != null && response.body()!!.statuscode == 200){
                    session.setLogin(true)
                    session.setCurrentSession(response.body()!!.session)
                    session.setCurrentUserID(response.body()!!.userid)
                    session.setCurrentCategoryID(response.body()!!.categoryid)
                    // The user type lets later screens tell a guest session from a member session,
                    // which stores "user".
                    session.setUserType("guest")

                    if (withDashboardAnimations){
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@LoginActivityTemplate, findViewById<ImageView>(R.id.login_main_logo), "logo_transition")
                        this@LoginActivityTemplate.startActivity(Intent(this@LoginActivityTemplate, MainDashboard::class.java), options.toBundle())
                        this@LoginActivityTemplate.supportFinishAfterTransition()
                    } else {
                        this@LoginActivityTemplate.startActivity(Intent(this@LoginActivityTemplate, MainDashboard::class.java))
                        this@LoginActivityTemplate.finish()
                    }

                } else {
                    // A non-2xx response has a null body here, so no toast is shown; the dialog is
                    // already hidden, leaving the screen as it was.
                    if (response.body() != null){
                        Toast.makeText(this@LoginActivityTemplate, "" + response.body()!!.error_message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } )

        // Showing progress dialog
        showpDialog()
    }

    override fun onBackPressed(){
        super.onBackPressed()
        this.finish()
    }

    open fun loginByService() {
        pDialog = ProgressDialog(this, com.stripe.android.R.style.Theme_AppCompat_DayNight_Dialog)
        pDialog.isIndeterminate = true
        // The dialog is shown before the fields are read, so it is already visible when the
        // request goes out.
        pDialog.setMessage(this.getString(R.string.login_logging_in_user))
        pDialog.setCancelable(false)

        // Showing progress dialog
        showpDialog()

        val username = this.findViewById<EditText>(R.id.username_textInput).text.toString()
        val password = this.findViewById<EditText>(R.id.password_textInput).text.toString()
        val nationId = this.resources.getString(R.string.nation_id)
        val apiId = this.resources.getString(R.string.api_id)
        val notification_token = if(session.getNotificationToken().isNullOrEmpty()) "" else session.getNotificationToken()
        val deviceType = this.resources.getString(R.string.device_type)

        val apiService = ApiClient.client.create(APIService::class.java)
        // Arguments are passed in a different order from guestLogin and must match
        // APIService.userLogin's parameters.
        val call = apiService.userLogin(username, password, nationId, notification_token!!, deviceType, apiId)
        call.enqueue(object : Callback<User> {
            // Implement our callback functions
            override fun onFailure(call: Call<User>, t: Throwable) {
                hidepDialog()
                showLoginAlert()
            }

            override fun onResponse(call: Call<User>, response: Response<User>) {
                hidepDialog()
                // Unlike the guest path, isSuccessful is not checked, but a non-2xx response still
                // fails here because its body is null.
                if (response.body() != null && response.body()!!.statuscode == 200){
                    session.setLogin(true)
                    session.setCurrentSession(response.body()!!.session)
                    // The typed username and password are stored in the session along with the
                    // server's session and user id.
                    session.setCurrentUsername(username)
                    session.setCurrentPass(password)
                    session.setCurrentUserID(response.body()!!.userid)
                    session.setUserType("user")



                    // Inserting row in users table
                    db.addUser(response.body()!!)

                    if (withDashboardAnimations){
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@LoginActivityTemplate, findViewById<ImageView>(R.id.login_main_logo), "logo_transition")
                        this@LoginActivityTemplate.startActivity(Intent(this@LoginActivityTemplate, MainDashboard::class.java), options.toBundle())
                        // supportFinishAfterTransition lets the logo animation finish before this
                        // activity closes.
                        this@LoginActivityTemplate.supportFinishAfterTransition()
                    } else {
                        this@LoginActivityTemplate.startActivity(Intent(this@LoginActivityTemplate, MainDashboard::class.java))
                        this@LoginActivityTemplate.finish()
                    }

                } else {
                    if (response.body() != null){
                        Toast.makeText(this@LoginActivityTemplate, "" + response.body()!!.error_message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Reached only from onFailure, that is, when no HTTP response arrived at all; the empty
     * listener just lets the OK button dismiss the dialog.
     */
    open fun showLoginAlert(){
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.login_no_internet_connection_title)
        alertDialogBuilder.setMessage(R.string.login_no_internet_connection_message)
        alertDialogBuilder.setPositiveButton(R.string.OK, {dialog, which ->
        })

        val dialog = alertDialogBuilder.create()
        dialog.show()
    }

    /**
     * The isShowing guard makes repeated calls do nothing.
     */
    open fun showpDialog() {
        if (!pDialog.isShowing) pDialog.show()
    }

    /**
     * The isShowing guard lets both callbacks call this without dismissing twice.
     */
    open fun hidepDialog() {
        if (pDialog.isShowing)
            pDialog.dismiss()
    }

    /**
     * Runs when validate fails. The member button is enabled again, though no shown code disables
     * it.
     */
    open fun onLoginFailed() {
        Toast.makeText(baseContext, R.string.login_failed, Toast.LENGTH_SHORT).show()
        val memberLoginButton = this.findViewById<Button>(R.id.memberLoginButton)
        memberLoginButton.setEnabled(true)
    }

    /**
     * Both fields are always checked, so each empty one gets its own error. With both empty, both
     * errors are set and focus ends on the password field, since it asks last.
     */
    open fun validate(): Boolean {
        var valid = true

        val usernameInput = this.findViewById<EditText>(R.id.username_textInput).text
        val passwordInput = this.findViewById<EditText>(R.id.password_textInput).text

        if (usernameInput.isEmpty()) {
            this.findViewById<EditText>(R.id.username_textInput).error = this.getString(R.string.login_username_is_empty)
            valid = false
            requestFocus(this.findViewById<EditText>(R.id.username_textInput))
        }

        if (passwordInput.isEmpty()) {
            this.findViewById<EditText>(R.id.password_textInput).error = this.getString(R.string.login_password_is_empty)
            valid = false
            requestFocus(this.findViewById<EditText>(R.id.password_textInput))
        }

        return valid
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    open fun requestFocus(view: View) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }
}
