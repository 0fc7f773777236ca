package template.paymentsModule

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ca.pridedor.android.ngoe.R

import com.squareup.picasso.Picasso

import java.text.NumberFormat
import java.util.Locale

import template.paymentsModule.model.PaymentItem

/**
 * [AppCompatActivity] used to display information about a specific [PaymentItem]
 * Uses Intents Used for communication to the main UI.
 *
 * @param paymentitemkey: The key to the [PaymentItem] sent by the parent activity
 * @return [Activity.RESULT_OK] once the item has been added to the cart, otherwise [Activity.RESULT_CANCELED]
 */
abstract class PaymentItemDetailActivityTemplate : AppCompatActivity() {
    /**
     * Chosen quantity. It starts at 1, and decrement and increment keep it within 1..10.
     */
    private var qty : Int = 1
    private lateinit var currentPaymentItem : PaymentItem

    companion object {
        private const val PAYMENT_KEY = "paymentitemkey"
        private const val TO_CART = "ToCart"
        private const val TAG = "PaymentDetailActivity"
        private const val NOTI_EXTRA_ID = "NotificationId"
        private const val FEAT_ID_KEY = "NotiEventID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_item_detail)

        // Leave before the intent is read, so currentPaymentItem is never touched when payments
        // are turned off.
        if (resources.getString(R.string.withPayments) == "N"){
            finish()
            return
        }

        var paymentDetailToolbar = findViewById<View>(R.id.paymentItemDetailToolbar)
        var toolbar : Toolbar = paymentDetailToolbar.findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        findViewById<TextView>(R.id.quantity_text_view).apply{
            text = qty.toString()
        }

        // The parent must supply this extra. If it is missing, the cast throws.
        currentPaymentItem = intent.getSerializableExtra(PAYMENT_KEY) as PaymentItem

        title = currentPaymentItem.title
        initView()

        // The result stays canceled unless makePayment replaces it, so leaving by back reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
    }

    /**
     * This takes the information of the [PaymentItem]
     * and populated the UI accordingly
     */
    open fun initView(){
        Picasso.get().load(currentPaymentItem.image).into(findViewById<ImageView>(R.id.payment_detail_imageview))
        findViewById<TextView>(R.id.payment_item_title_textview).apply {
            text = currentPaymentItem.title
        }
        findViewById<TextView>(R.id.payment_item_price_textview).apply {
            val formatCurr = NumberFormat.getCurrencyInstance(Locale.CANADA)
            // Price is held in cents and shown in Canadian currency format. For example, 1999
            // becomes 19.99 as a dollar amount.
            text = formatCurr.format(currentPaymentItem.price.toDouble()/100)
        }

        findViewById<TextView>(R.id.payment_detail_description_textview).apply {
            text = currentPaymentItem.description
        }
    }

    /**
     * This sends the currently selected [PaymentItem] to be added to the cart
     */
    fun makePayment(view: View){
        CheckoutCart.addItemToCart(currentPaymentItem, qty)
        Log.d(TAG,CheckoutCart.total.toString())
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * This decrements the [qty] of the item the user would like to purchase
     */
    fun decrement(view: View) {
        // Wraps around: decrementing from 1 gives 10.
        qty = if (qty > 1) qty-1 else 10
        findViewById<TextView>(R.id.quantity_text_view).text = qty.toString()
    }

    /**
     * This increments the [qty] of the item the user would like to purchase
     */
    fun increment(view: View) {
        // Wraps around: incrementing from 10 gives 1.
        qty = if (qty < 10) qty+1 else 1
        findViewById<TextView>(R.id.quantity_text_view).text = qty.toString()
    }


}
