/*
 * Collects card and billing details for the items in CheckoutCart and charges their total through
 * Stripe and a backend request. Pressing the pay menu item hides the keyboard, shows a blocking
 * progress dialog and then runs completePayment. That method checks the form and the card, fills
 * in the card's billing fields and asks Stripe for a token. On success, the token, cart total,
 * description and receipt email go to completeCharge, which posts them as JSON through APIService
 * and turns the reply into a success or error dialog. Each failure path checked here dismisses the
 * progress dialog before reporting, and only the success dialog's OK button empties the cart and
 * closes the screen.
 */
package template.paymentsModule

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.viewControllers.MainDashboard

import com.google.gson.JsonObject
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget

import java.text.NumberFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.helpers.hideKeyboard
import template.paymentsModule.model.PaymentResponse

/**
 * Abstract, so it is used only through a subclass. Its open steps share the Stripe client, the
 * card widget and the progress dialog held in the fields below.
 */
abstract class PaymentDetailsActivityTemplate : AppCompatActivity() {
    private lateinit var stripe: Stripe
    private lateinit var mCardMultilineInputWidget: CardMultilineWidget
    /**
     * Assigned only in setupDialog, so showpDialog and hidepDialog must not run before it or the
     * lateinit access throws.
     */
    private lateinit var pDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)

        // When the withPayments string is N, the dashboard is started and this activity finishes.
        // finish does not return from onCreate, so the setup below still runs.
        if(resources.getString(R.string.withPayments) == "N") {
            startActivity(Intent(this, MainDashboard::class.java))
            finish()
        }

        setSupportActionBar(findViewById<View>(R.id.paymentDetailsToolbar).findViewById<Toolbar>(R.id.toolbar))
        // CheckoutCart.total is in cents, so dividing by 100.0 gives dollars. For example, a total
        // of 2550 is shown as $25.50 in Canadian currency format.
        val amountString = NumberFormat.getCurrencyInstance(Locale.CANADA).format((CheckoutCart.total / 100.0))
        title = getString(R.string.payment_checkout_title, amountString)

        // The client is built from a key held in a string resource and is used only to request the
        // card token in completePayment.
        stripe = Stripe(this, resources.getString(R.string.stripeKey))

        mCardMultilineInputWidget = findViewById(R.id.card_multiline_widget)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.payment_detail_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item!!.itemId

        // setupDialog must run before completePayment because pDialog is created there and every
        // exit path of completePayment calls hidepDialog.
        if (id == R.id.payment_detail_pay_button) {
            currentFocus?.let { it.hideKeyboard() }
            setupDialog()
            completePayment()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    open fun setupDialog() {
        // progress dialog
        pDialog = ProgressDialog(this, com.stripe.android.R.style.Theme_AppCompat_DayNight_Dialog)
        pDialog.isIndeterminate = true
        pDialog.setMessage(getString(R.string.making_payment_loading))
        pDialog.setCancelable(false)

        showpDialog()
    }

    open fun showpDialog() {
        if (!pDialog.isShowing) pDialog.show()
    }

    open fun hidepDialog() {
        if (pDialog.isShowing) pDialog.dismiss()
    }

    open fun completePayment() {
        val card = mCardMultilineInputWidget.card
        // A null card means the widget could not build one from its fields, so the dialog is
        // hidden and an error is shown before returning.
        card ?: let { hidepDialog(); showError(R.string.invalid_card_data); return }
        // The form is checked before the card, so empty fields are reported first, each with its
        // own inline error.
        if (!validate()) {
            hidepDialog()
            showError(R.string.fill_out_all_the_fields)
            return
        }
        Log.d(TAG, "Card expiry ${card.expMonth}/${card.expYear}")
        if (!card.validateCard()) {
            hidepDialog()
            showError(R.string.invalid_card)
            return
        }
        // Currency and country are fixed to Canadian values. The apartment line is set only when
        // it was filled in, and addressLine2 stays unset otherwise.
        card.currency = "cad"
        card.name = findViewById<TextInputEditText>(R.id.payment_detail_name).text.toString()
        card.addressLine1 = findViewById<TextInputEditText>(R.id.payment_detail_address).text.toString()
        if (!findViewById<TextInputEditText>(R.id.payment_detail_apt).text.isNullOrEmpty()) {
            card.addressLine2 = findViewById<TextInputEditText>(R.id.payment_detail_apt).text.toString()
        }
        card.addressCity = findViewById<TextInputEditText>(R.id.payment_detail_city).text.toString()
        card.addressState = findViewById<TextInputEditText>(R.id.payment_detail_province).text.toString()
        card.addressZip = findViewById<TextInputEditText>(R.id.payment_detail_postalcode).text.toString()
        card.addressCountry = "CA"
        // The amount and description are captured before the asynchronous token request, so the
        // charge uses the cart as it was when the user tapped pay.
        val amount = CheckoutCart.total
        val receiptEmail = findViewById<TextInputEditText>(R.id.payment_detail_email).text.toString()
        // For example, affiliation A, email E and two entries titled T give "Aff: A E: E Items: 1
        // x T, 1 x T, ".
        val description = "Aff: ${findViewById<TextInputEditText>(R.id.payment_detail_affiliation).text} E: $receiptEmail ${CheckoutCart.description}"

        // Tokenizing is asynchronous. Control resumes in one of the callbacks, and only onSuccess
        // goes on to completeCharge.
        stripe.createToken(
            card,
            object : TokenCallback {
                override fun onSuccess(token: Token) {
                    Log.d(TAG, token.toString())
                    completeCharge(token, amount, description, receiptEmail)
                }

                // Token failures are shown as a long toast with the exception's message rather
                // than in the error dialog.
                override fun onError(error: Exception) {
                    hidepDialog()
                    Toast.makeText(applicationContext, error.localizedMessage, Toast.LENGTH_LONG)
                            .show()
                }
            }
        )
    }

    open fun showError(error: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.payment_error)
        builder.setMessage(error)
        // OK only dismisses the dialog. The cart is kept, so the user can correct the input and
        // pay again.
        builder.setPositiveButton(R.string.OK) { _, _ ->}
        val dialog = builder.create()
        dialog.show()
    }

    open fun showError(error: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.payment_error)
        builder.setMessage(error)
        builder.setPositiveButton(R.string.OK) { _, _ ->}
        val dialog = builder.create()
        dialog.show()
    }

    open fun showSuccess(message : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.payment_successful)
        builder.setMessage(message)
        // The cart is emptied only here, once the user confirms a successful payment, and the
        // screen then closes.
        builder.setPositiveButton(R.string.OK) { _, _ ->
            CheckoutCart.emptyCart()
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Every check runs even after one fails, so all empty fields get their errors together. Each
     * failing field requests focus in turn, so the last empty field in this order ends up with
     * focus; for example, if name and city are empty, city keeps focus.
     */
    open fun validate(): Boolean {
        val email = findViewById<TextInputEditText>(R.id.payment_detail_email).text
        val name = findViewById<TextInputEditText>(R.id.payment_detail_name).text
        val affiliation = findViewById<TextInputEditText>(R.id.payment_detail_affiliation).text
        val address = findViewById<TextInputEditText>(R.id.payment_detail_address).text
        val postalCode = findViewById<TextInputEditText>(R.id.payment_detail_postalcode).text
        val city = findViewById<TextInputEditText>(R.id.payment_detail_city).text
        val province = findViewById<TextInputEditText>(R.id.payment_detail_province).text

        var valid = true

        //All the tests are getting executed to allow the user to see all of their errors
        if (email.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.payment_detail_email).error = getString(R.string.email_address_is_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.payment_detail_email))
            valid = false
        }

        if (name.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.payment_detail_name).error = getString(R.string.name_is_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.payment_detail_name))
            valid = false
        }

        if (affiliation.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.payment_detail_affiliation).error = getString(R.string.affiliation_is_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.payment_detail_affiliation))
            valid = false
        }

        if (address.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.payment_detail_address).error = getString(R.string.address_is_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.payment_detail_address))
            valid = false
        }

        if (postalCode.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.payment_detail_postalcode).error = getString(R.string.postal_code_is_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.payment_detail_postalcode))
            valid = false
        }

        if (city.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.payment_detail_city).error = getString(R.string.city_is_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.payment_detail_city))
            valid = false
        }

        if (province.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.payment_detail_province).error = getString(R.string.province_is_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.payment_detail_province))
            valid = false
        }

        return valid
    }

    open fun requestFocus(view: View) {
        // The soft keyboard is forced visible only when focus actually moved to the view.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * A new Retrofit service is created on each call and the charge is enqueued, so the result
     * arrives later on one of the callback methods below.
     */
    open fun completeCharge(token: Token, amount: Int, description: String, email: String) {
        val params = createParams(token, amount, description, email)
        val apiClient = ApiClient.client.create(APIService::class.java)
        val paymentService = apiClient.createQueryCharge(params)

        paymentService.enqueue(object: Callback<PaymentResponse> {
            override fun onFailure(call: Call<PaymentResponse>?, t: Throwable?) {
                Log.d(TAG, "Error message: $t")
                if (t != null) {
                    hidepDialog()
                    Toast.makeText(this@PaymentDetailsActivityTemplate, getString(R.string.error_template, t.message), Toast.LENGTH_SHORT).show()
                }
            }

            // A non-2xx reply shows network_error, and a 2xx reply with no body shows
            // error_making_payment. A body whose status is exactly Success shows the success
            // dialog, and any other status shows the body's message text.
            override fun onResponse(call: Call<PaymentResponse>?, response: Response<PaymentResponse>?) {
                if (response!!.isSuccessful) {
                    Log.d(TAG, "${response.body()}")
                    if (response.body() != null) {
                        if (response.body()!!.status == "Success") {
                            hidepDialog()
                            showSuccess(getString(R.string.payment_received_successful))
                        } else {
                            hidepDialog()
                            showError(response.body()!!.message!!)
                        }
                    } else {
                        hidepDialog()
                        showError(R.string.error_making_payment)
                    }
                } else {
                    hidepDialog()
                    showError(R.string.network_error)
                }
            }
        })
    }

    /**
     * Builds the JSON body that completeCharge sends. The amount stays an integer count of cents
     * (2550 for $25.50), the currency matches the one set on the card, and nationid comes from a
     * string resource.
     */
    open fun createParams(token: Token, amount: Int, description: String, email: String): JsonObject {
        val params = JsonObject()
        params.addProperty("token", token.id)
        params.addProperty("amount", amount)
        params.addProperty("currency", "cad")
        params.addProperty("description", description)
        params.addProperty("receipt_email", email)
        params.addProperty("nationid", resources.getString(R.string.nation_id))
        return params
    }

    companion object {
        private const val TAG = "PayDetailsActivity"
        private const val PAYMENT_KEY = "paymentitemkey"
    }
}
