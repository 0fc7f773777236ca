/*
 * Lists payment items as clickable rows showing a title, a price formatted from cents, and a
 * thumbnail. onCreateViewHolder inflates a row, onBindViewHolder passes the list entry at that
 * position to ItemViewHolder.bindPaymentItem, and a tap on the row sends the bound item to the
 * Callbacks listener. The holder must be bound before a click can report an item.
 */
package template.paymentsModule.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ca.pridedor.android.ngoe.R
import com.squareup.picasso.Picasso
import java.text.NumberFormat
import java.util.Locale
import template.paymentsModule.model.PaymentItem

abstract class PaymentItemRecyclerViewAdapterTemplate (private val listener: Callbacks,
                                                       private val context: Context,
                                          private val paymentItemArray: ArrayList<PaymentItem>) : RecyclerView.Adapter<PaymentItemRecyclerViewAdapterTemplate.ItemViewHolder>() {

    /**
     * Receives the item whose row was tapped; the listener is supplied by whoever creates the
     * adapter.
     */
    interface Callbacks {
        fun onClick(paymentItem:PaymentItem)
    }

    companion object {
        private const val PAYMENT_KEY = "paymentitemkey"
        private const val TAG = "Payment Item"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.payment_item_list_row_item, parent, false)
        return ItemViewHolder(v)
    }


    /**
     * Declared inner so the click handler can reach the adapter's listener.
     */
    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        init {
            // The whole row view is the click target, not a single child view.
            v.setOnClickListener(this)
        }

        private lateinit var paymentItem: PaymentItem

        /**
         * Reports the item from the most recent bindPaymentItem call; lateinit throws if the row
         * is clicked before any bind.
         */
        override fun onClick(v: View) {
            Log.d(TAG,"Clicked payment item")
            listener.onClick(this.paymentItem)
        }

        fun bindPaymentItem(paymentItem: PaymentItem) {
            this.paymentItem = paymentItem
            view.findViewById<TextView>(R.id.paymentTableTitleTextView).text = paymentItem.title
            // Example: a price of 499 cents becomes 4.99 and is shown as "$4.99".
            val fmt = NumberFormat.getCurrencyInstance(Locale.CANADA)
            // price is stored in cents
            view.findViewById<TextView>(R.id.paymentTablePriceTextView).text = fmt.format(((paymentItem.price).toDouble()) / 100.0)
            // Picasso loads the thumbnail asynchronously into the row's ImageView, so a recycled
            // row gets the new item's image once it loads.
            Picasso.get()
                    .load(paymentItem.thumbnail)
                    .into(view.findViewById<ImageView>(R.id.paymentTableImageView))
        }
    }

    override fun getItemCount(): Int {
        return paymentItemArray.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val paymentItem = paymentItemArray[position]
        holder.bindPaymentItem(paymentItem)
    }
}
