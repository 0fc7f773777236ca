/*
 * Shows the checkout cart's items in a RecyclerView, one row per entry of the given list, with
 * each row's title and its price formatted as Canadian currency. Rows are inflated in
 * onCreateViewHolder, filled by ItemViewHolder.bindPaymentItem from onBindViewHolder, and sized by
 * getItemCount. removeAt removes an item through CheckoutCart and then tells the RecyclerView that
 * rows changed.
 */
package template.paymentsModule.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ca.pridedor.android.ngoe.R
import template.helpers.inflate
import template.paymentsModule.CheckoutCart
import template.paymentsModule.model.PaymentItem
import java.text.NumberFormat
import java.util.Locale

abstract class CartItemViewAdapterTemplate(private val context: Context,
                                  private val paymentItemArray: ArrayList<PaymentItem>) : RecyclerView.Adapter<CartItemViewAdapterTemplate.ItemViewHolder>() {

    /**
     * Looks up the item by position and asks CheckoutCart to remove it. paymentItemArray itself is
     * not changed here, and getItemCount keeps reading that list's size.
     */
    fun removeAt(position : Int) {
        val itemToRemove = paymentItemArray[position]
        CheckoutCart.removeItemFromCart(itemToRemove)
        notifyItemRemoved(position)
        // Rebinds every visible row after the single-row removal notice.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.cart_item_row_layout, false))
    }


    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private var view: View = v
        private lateinit var paymentItem: PaymentItem

        fun bindPaymentItem(item: PaymentItem) {
            this.paymentItem = item
            view.findViewById<TextView>(R.id.cart_item_title).text = item.title
            // Example: a price of 1250 cents becomes 12.5, which this formatter shows as "$12.50".
            val fmt = NumberFormat.getCurrencyInstance(Locale.CANADA)
            // price is stored in cents
            view.findViewById<TextView>(R.id.cart_item_price).text = fmt.format(((item.price).toDouble()) / 100.0)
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
