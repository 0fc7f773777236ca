/*
 * Shows payment items grouped into sections, each row being a header, a footer and a nested
 * vertical list of that section's items. Binding a section sets up a fresh
 * PaymentItemRecyclerViewAdapter on the row's inner RecyclerView every time the row is bound. Taps
 * in the inner list reach this adapter's Callbacks through a small forwarding object, so the
 * creator only has to listen here for item clicks from any section.
 */
package template.paymentsModule.adapters

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.paymentsModule.Adapters.PaymentItemRecyclerViewAdapter
import template.paymentsModule.model.PaymentItem
import template.paymentsModule.model.PaymentItemSection

abstract class PaymentItemSectionViewAdapterTemplate(private val listener: Callbacks,
                                                     private val context: Context,
                                                     private val paymentSectionArrayList: ArrayList<PaymentItemSection>)
    : RecyclerView.Adapter<PaymentItemSectionViewAdapterTemplate.SectionViewHolder>(){

    /**
     * Receives the item tapped in any section's nested list.
     */
    interface Callbacks {
        fun onItemClicked(paymentItem: PaymentItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.payment_section_row_item, parent, false)
        return SectionViewHolder(v)
    }

    override fun getItemCount(): Int {
        return paymentSectionArrayList.size
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val paymentSection = paymentSectionArrayList[position]
        // Passes the adapter's own context, which the nested list's layout manager and adapter
        // use.
        holder.bindPaymentItemSection(context, paymentSection)
    }

    /**
     * Inner so the forwarding callback can reach the outer listener.
     */
    inner class SectionViewHolder( v: View) : RecyclerView.ViewHolder(v) {

        private val view = v
        private lateinit var paymentSection : PaymentItemSection

        fun bindPaymentItemSection(context: Context, paymentItemSection: PaymentItemSection){
            this.paymentSection = paymentItemSection

            view.findViewById<TextView>(R.id.payment_item_section_label_textview).text = paymentItemSection.sectionHeader

            view.findViewById<TextView>(R.id.payment_item_section_footer_textview).text = paymentItemSection.sectionFooter

            // Fixed size lets the inner list skip re-measuring when its adapter reports changes.
            view.findViewById<RecyclerView>(R.id.payment_item_recycler_view).setHasFixedSize(true)
            // Turning off nested scrolling keeps the inner list from scrolling on its own, so
            // scroll gestures move the outer section list.
            view.findViewById<RecyclerView>(R.id.payment_item_recycler_view).isNestedScrollingEnabled = false

            // A new vertical, non-reversed layout manager is made on each bind, replacing any from
            // a previous section in this recycled row.
            val recyclerLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.payment_item_recycler_view).layoutManager = recyclerLayoutManager

            // forward item clicks from the nested list to this adapter's listener
            val subRecyclerCallbacks = object : PaymentItemRecyclerViewAdapterTemplate.Callbacks {
                override fun onClick(paymentItem: PaymentItem) {
                    listener.onItemClicked(paymentItem)
                }
            }

            // The !! throws a NullPointerException if a section has no item list; an empty list
            // gives an empty inner list.
            val adapter = PaymentItemRecyclerViewAdapter(subRecyclerCallbacks, context, paymentItemSection.paymentItemList!!)
            view.findViewById<RecyclerView>(R.id.payment_item_recycler_view).adapter = adapter
        }
    }
}
