package template.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.paymentsModule.TabbedPaymentActivity
import ca.pridedor.android.ngoe.viewControllers.DocumentViewerActivity
import ca.pridedor.android.ngoe.viewControllers.DynamicFormActivity
import ca.pridedor.android.ngoe.viewControllers.NotificationEventActivity

import java.util.ArrayList

import template.models.Notification

abstract class NotificationAdapterTemplate(private val context: Context,private val notiList: ArrayList<Notification>) : RecyclerView.Adapter<NotificationAdapterTemplate.ItemViewHolder>() {

    companion object {
        private const val TAG = "Notification"
        private const val FEAT_ID_KEY = "NotiEventID"
    }

    /**
     * Method required for the RecyclerView.Adapter
     * Set the layout for the elements in the RecyclerView
     * @return An instance of inner NotificationAdapter.ItemViewHolder class
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.notification_item_row, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * @return how many notifications there are. IF empty, return 1 to display the "No Current Notifications" card
     */
    override fun getItemCount(): Int {
        return if (notiList.isEmpty()) {
            1
        } else {
            notiList.size
        }
    }

    /**
     * @param holder the ItemViewHolder for the Notification / RowItem
     * @param position the current position in the list
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (notiList.isEmpty()) {
            holder.bindNoNotifications()
        } else {
            val notification = notiList[position]
            holder.bindNotification(notification)
        }
    }

    /**
     * This class is used to design each displayed row within the RecyclerView
     */
    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private val view: View = v   /* holds the view this row is displayed on */
        private var notification: Notification? = null  /* the notification being displayed in the row item */

        init {
            v.setOnClickListener(this)
        }

        /**
         * Handle what happens when a RowItem in the adapter is clicked. IF the notification's location is a known view, move to the associated activity
         * @param v the view that was clicked
         */
        override fun onClick(v: View) {
            /* handle empty case where user clicks "No Current Notifications" card */
            if (notiList.isEmpty()) {
                return
            }

            Log.d(TAG, "Clicked on a notification")
            val context = itemView.context

            /* move to the page matching the notification's location, if any */
            val location = notification!!.location
            val eventid = notification!!.eventid
            if (location != null) {
                when (location) {
                    "PaymentDetailMainView" -> {
                        val i = Intent(context, TabbedPaymentActivity::class.java)
                        i.putExtra(FEAT_ID_KEY, eventid)
                        context.startActivity(i)
                    }

                    "EventDetailMainView" -> {
                        val e = Intent(context, NotificationEventActivity::class.java)
                        e.putExtra(FEAT_ID_KEY, eventid)
                        context.startActivity(e)
                    }

                    "DocumentMainView" -> {
                        val d = Intent(context, DocumentViewerActivity::class.java)
                        d.putExtra(FEAT_ID_KEY, eventid)
                        context.startActivity(d)
                    }

                    "FormsMainView" -> {
                        val f = Intent(context, DynamicFormActivity::class.java)
                        f.putExtra(FEAT_ID_KEY, eventid)
                        context.startActivity(f)
                    }
                }
            }
        }

        /**
         * Setup the Views in the ViewHolder and associate it with the Object
         * IF the notification has data associated with it, show the chevron ">"
         * @param notification the associated data to fill the row item
         */
        fun bindNotification(notification: Notification) {
            this.notification = notification

            val titleTextView = view.findViewById<TextView>(R.id.noti_title)
            titleTextView.text = notification.title

            val bodyTextView = view.findViewById<TextView>(R.id.noti_body)
            bodyTextView.text = notification.body

            /* if there is a pointer to somewhere, show the chevron */
            if (!notification.withdata.isNullOrEmpty() && notification.withdata != "n") {
                view.findViewById<ImageView>(R.id.leftChevronImageView).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.leftChevronImageView).visibility = View.GONE
            }
        }

        /**
         * Called instead of bindNotification when there are no notifications to display
         */
        fun bindNoNotifications() {
            val titleTextView = view.findViewById<TextView>(R.id.noti_title)
            titleTextView.text = context.getString(R.string.no_current_notifications)

            val bodyTextView = view.findViewById<TextView>(R.id.noti_body)
            bodyTextView.text = context.getString(R.string.there_are_no_current_notifications)

            view.findViewById<ImageView>(R.id.leftChevronImageView).visibility = View.GONE
        }
    }
}
