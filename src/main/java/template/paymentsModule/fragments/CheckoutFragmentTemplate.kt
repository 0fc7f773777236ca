/*
 * Shows the shared CheckoutCart as a vertical list with its total, lets the user swipe items away,
 * and opens PaymentDetailsActivity when the cart allows payment. Cart data comes only from
 * CheckoutCart: the adapter gets CheckoutCart.cart, and the total label always reads
 * CheckoutCart.total. onCreateView must run before onResume or setTotal, because it sets the
 * lateinit fields they use.
 */
package template.paymentsModule.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.paymentsModule.Adapters.CartItemViewAdapter
import ca.pridedor.android.ngoe.paymentsModule.PaymentDetailsActivity

import java.text.NumberFormat
import java.util.Locale

import template.helpers.SwipteToDeleteCallback
import template.paymentsModule.CheckoutCart
import template.paymentsModule.model.PaymentItem

abstract class CheckoutFragmentTemplate : Fragment() {


    private lateinit var adapter: CartItemViewAdapter
    private lateinit var cartItems: ArrayList<PaymentItem>
    private lateinit var rv: RecyclerView
    private lateinit var mCardTotal: TextView

    companion object {
        private const val TAG = "CheckoutFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_checkout, container, false)
        mCardTotal = view.findViewById(R.id.cart_total_textview)
        cartItems = ArrayList()
        rv = view.findViewById(R.id.cart_Recycler_View)
        rv.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        rv.setHasFixedSize(false)
        cartItems = CheckoutCart.cart
        adapter = CartItemViewAdapter(this.context!!,cartItems)
        rv.adapter = adapter
        // mCardTotal is assigned above, so the label can be filled before the list is first shown.
        setTotal()

        val swipeHandler = object : SwipteToDeleteCallback(this.context!!) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val genericAdapter= rv.adapter as CartItemViewAdapter
                // The adapter removes the item at the swiped row, then the whole list is redrawn
                // and the total is read again from CheckoutCart.
                genericAdapter.removeAt(viewHolder.adapterPosition)
                genericAdapter.notifyDataSetChanged()
                setTotal()
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(rv)


        val checkoutButton : Button = view.findViewById(R.id.proceed_to_payment_button)
        checkoutButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                 // When canPay is false, the click only logs and the user stays on this screen.
                 if(CheckoutCart.canPay){
                     Log.d(TAG,"Can Pay passed")
                    val paymentActivity = Intent(context, PaymentDetailsActivity::class.java)
                    startActivity(paymentActivity)
                }else{
                    Log.d(TAG,"No Items in cart")
                }
            }

        })
         return view

    }

    /**
     * Refreshing on resume lets changes made to the shared cart while this fragment was hidden
     * show up in the total and the list.
     */
    override fun onResume() {
        super.onResume()
        setTotal()
        adapter.notifyDataSetChanged()
    }

    open fun setTotal() {
        val fmt = NumberFormat.getCurrencyInstance(Locale.CANADA)
        // The total is in cents, so 1999 becomes 19.99 and is formatted as "$19.99".
        val totalValue = CheckoutCart.total.toDouble() / 100
        mCardTotal.text = fmt.format(totalValue)
    }
}
