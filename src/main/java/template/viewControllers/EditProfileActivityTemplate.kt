/*
 * Shows the locally stored user profile in editable fields, sends edits to the server and copies
 * accepted edits into the local SQLite store. onCreate loads the profile once into user, and
 * onBackPressed compares the fields against it to decide whether to ask before discarding changes.
 * Tapping the save menu item hides the keyboard and calls updateUserProfile. That method reads the
 * fields and sends them through an APIService built from ApiClient, and when the server returns
 * code 200 it replaces the stored user row. Every callback path closes the activity, so onCreate
 * must run first because it sets up db and user.
 */
package template.viewControllers

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.database.SQLiteHandler
import ca.pridedor.android.ngoe.helpers.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.helpers.hideKeyboard
import template.models.ApiResponse
import template.models.User

//This is the template of the Edit profile Activity view controller
abstract class EditProfileActivityTemplate : AppCompatActivity(){

    /**
     * Created in onCreate and reused inside the network callback to rewrite the stored user after
     * a successful update.
     */
    private lateinit var db: SQLiteHandler
    private lateinit var session: SessionManager
    /**
     * Snapshot of the profile as loaded at creation; onBackPressed uses it as the baseline for
     * detecting edits.
     */
    private lateinit var user: User


    //Initialize the view and load saved user information
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        title = getString(R.string.editProfileActivityTitle)
        // The toolbar sits inside the editProfileToolbar view, so it is looked up within that view
        // rather than across the whole content.
        setSupportActionBar(findViewById<View>(R.id.editProfileToolbar).findViewById<Toolbar>(R.id.toolbar))

        db = SQLiteHandler(applicationContext)
        //get locally stored user profile
        user = db.userProfile

        // append adds the stored value after any text already in the field and leaves the cursor
        // at its end.
        findViewById<EditText>(R.id.emailEditText).append(user.email)
        findViewById<EditText>(R.id.fnameEditText).append(user.firstname)
        findViewById<EditText>(R.id.lnameEditText).append(user.lastname)
        findViewById<EditText>(R.id.houseNumEditText).append(user.houseNum)
        findViewById<EditText>(R.id.streetEditText).append(user.street)
        findViewById<EditText>(R.id.cityEditText).append(user.city)
        findViewById<EditText>(R.id.provinceEditText).append(user.province)
        findViewById<EditText>(R.id.postalCodeEditText).append(user.postalcode)

    }//End onCreate

    //Load up toolbar with menu items (save button)
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit_profile_menu, menu)
        return true
    }

    //handle item selected from toolbar click
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Handle item selection
        return when (item!!.itemId) {
            // Returning true marks the click as handled; the save runs asynchronously, so this
            // returns before the server replies.
            R.id.profile_save_button -> {
                currentFocus?.let { it.hideKeyboard() }  //lower the keyboard
                updateUserProfile()
                true
            }

            else -> {
                // Any other item, such as the up button, falls through to the default handling.
                super.onOptionsItemSelected(item)
            }
        }
    }

    //On activity back pressed
    override fun onBackPressed() {

        // These are the same eight fields that updateUserProfile sends, read here to detect
        // unsaved edits.
        val tmpEmail = findViewById<EditText>(R.id.emailEditText).text.toString()
        val tmpFirstName = findViewById<EditText>(R.id.fnameEditText).text.toString()
        val tmpLastName = findViewById<EditText>(R.id.lnameEditText).text.toString()
        val tmpHouseNum = findViewById<EditText>(R.id.houseNumEditText).text.toString()
        val tmpStreet = findViewById<EditText>(R.id.streetEditText).text.toString()
        val tmpCity = findViewById<EditText>(R.id.cityEditText).text.toString()
        val tmpProvince = findViewById<EditText>(R.id.provinceEditText).text.toString()
        val tmpPostalCode = findViewById<EditText>(R.id.postalCodeEditText).text.toString()

        // Equality is exact, so adding one trailing space to the city counts as a change and
        // brings up the dialog.
        if ((tmpEmail == user.email) &&
            (tmpFirstName == user.firstname) &&
            (tmpLastName == user.lastname) &&
            (tmpHouseNum == user.houseNum) &&
            (tmpStreet == user.street) &&
            (tmpCity == user.city) &&
            (tmpProvince == user.province) &&
            (tmpPostalCode == user.postalcode)) {

            //if all values are the same, just exit without asking since there was no change
            finish()
        } else {

            val builder = AlertDialog.Builder(this)

            with(builder)
            {
                setMessage(R.string.edit_profile_discard_changes_title)
                // A null listener makes the cancel button just dismiss the dialog and keep the
                // user on the screen.
                setNegativeButton(R.string.edit_profile_discard_changes_cancel, null)
                // Only this button closes the activity, dropping the edited values without saving
                // them.
                setPositiveButton(R.string.edit_profile_discard_changes_button) { _, _ ->
                    finish()
                }
                create().show()
            }
        }
    }//End onBackPressed()


    fun updateUserProfile() {

        //get locally stored session data
        session = SessionManager(applicationContext)
        // The double-bang operators throw if no session or user ID is stored, so this method
        // assumes a logged-in user.
        val cSession = session.currentSession!!
        val cUserId = session.currentUserID!!
        // The API identifier from resources is sent with every profile update.
        val apiv = resources.getString(R.string.api_id)

        //read values from the edit text fields
        val cEmail: String = findViewById<EditText>(R.id.emailEditText).text.toString()
        val cfname: String = findViewById<EditText>(R.id.fnameEditText).text.toString()
        val clname: String = findViewById<EditText>(R.id.lnameEditText).text.toString()
        val chouseNum: String =  findViewById<EditText>(R.id.houseNumEditText).text.toString()
        val cstreet: String  = findViewById<EditText>(R.id.streetEditText).text.toString()
        val ccity: String = findViewById<EditText>(R.id.cityEditText).text.toString()
        val cprovince: String  = findViewById<EditText>(R.id.provinceEditText).text.toString()
        val cpostalcode: String = findViewById<EditText>(R.id.postalCodeEditText).text.toString()

        // A new service proxy is created from the shared client on each save.
        val service = ApiClient.client.create(APIService::class.java)

        // enqueue runs the request in the background, and on Android Retrofit delivers the
        // callbacks on the main thread, so the toasts and finish calls below run on the UI thread.
        service.updateProfile(
            sessionid = cSession,
            email = cEmail,
            fname = cfname,
            lname = clname,
            street = cstreet,
            housenum = chouseNum,
            city = ccity,
            province = cprovince,
            postalcode = cpostalcode,
            apiv = apiv


        ).enqueue(object : Callback<ApiResponse> {


            // An HTTP success whose body code is not 200 counts as a server-side rejection and
            // only shows the server's message.
            override fun onResponse(
                call: Call<ApiResponse>?,
                response: Response<ApiResponse>?
            ) {

                //if we receive a response from the server
                if (response!!.isSuccessful && response.body() != null) {

                    //and if we receive a positive response i.e: 200 => means OK
                    if(response.body()!!.code != null && response.body()!!.code!!.toInt() == 200){

                        //update was successful, we need to clear the user sqlite table and add the new values
                        db.deleteUsers()
                        // The status code is fixed at 200 because this branch only runs after that
                        // code, and the user ID comes from the session, not the form.
                        val newUser = User(
                            session_ = cSession,
                            statuscode_ = 200,
                            userid_ = cUserId,
                            firstname_ = cfname,
                            lastname_ = clname,
                            email_ = cEmail,
                            houseNum_ = chouseNum,
                            street_ = cstreet,
                            province_ = cprovince,
                            city_ = ccity,
                            postalCode_ = cpostalcode
                        )
                        // The new row is built from the submitted field values, not from anything
                        // the server returned.
                        db.addUser(newUser)
                        Toast.makeText(applicationContext, response.body()!!.msg, Toast.LENGTH_SHORT).show()

                    }else{

                        //server reported an error that we want to notify user of
                        Toast.makeText(applicationContext, response.body()!!.msg, Toast.LENGTH_SHORT).show()
                    }

                }else{
                    //unsuccessful response or empty body, so we will advise the user
                    Toast.makeText(applicationContext, R.string.could_not_contact_server, Toast.LENGTH_SHORT).show()
                }
                // The activity closes after every response outcome, including errors, so the user
                // must reopen it to retry.
                finish()
            }//End on Response

            // Transport failures, such as having no network, land here. The toast appears only
            // when a throwable is passed, but the activity closes either way.
            override fun onFailure(call: Call<ApiResponse>?, t: Throwable?) {

                if (t != null) {
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_SHORT).show()
                }
                finish()
            }
        })
    }//End updateUserProfile()

}//End template
