package template.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.viewControllers.EventDetailActivity

import com.squareup.picasso.Picasso

import template.models.Event

abstract class EventRecyclerViewAdapterTemplate(private val context: Context, private val eventArray: ArrayList<Event>) : RecyclerView.Adapter<EventRecyclerViewAdapterTemplate.ItemViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder
    {
        //create a new view
        val v = LayoutInflater.from(parent.context).inflate(R.layout.events_item_row, parent, false)
        return ItemViewHolder(v)
    }

    override fun getItemCount(): Int
    {
        return eventArray.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int)
    {
        val item = eventArray[position]
        holder.bindEvent(item)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener
    {
        private var view: View = v
        // Stays null until bindEvent runs. Reused holders have it replaced on each bind.
        private var event: Event? = null

        init
        {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View)
        {
            val context = itemView.context
            val intent = Intent(context, EventDetailActivity::class.java)
            // The event is stored under "featuredEvent" and is null if the row was never bound.
            intent.putExtra(FEAT_EVENT_KEY, event)
            context.startActivity(intent)

        }

        companion object
        {
            private const val TAG = "Event"
            private const val FEAT_EVENT_KEY = "featuredEvent"
        }

        fun bindEvent(event: Event)
        {
            this.event = event

            val textView = view.findViewById<TextView>(R.id.eventTableTitleTextView)
            textView.text = event.headline

            // logic to handle events with no end date or no times
            val dateTime : String

            // isNullOrEmpty treats null and "" alike, so an empty string counts as missing.
            val noEndDate = event.enddate.isNullOrEmpty()
            val noEndTime = event.endtime.isNullOrEmpty()
            val noStartTime = event.starttime.isNullOrEmpty()

            //check if there is no enddate but there is a start and end time
            dateTime = if(noEndDate && !noEndTime && !noStartTime)
            {
                event.startDateStartTimeEndTime()!!
            //check if there is end date but no end or start times
            }else if(!noEndDate && noEndTime && noStartTime)
            {
                event.startEndDate()!!
            //check if there is no end date, no end time and no start times
            }else if(noEndDate && noEndTime && noStartTime)
            {
                event.startDateConverted()!!
            //check if there is start time but no end times or end date
            }else if(noEndDate && noEndTime && !noStartTime)
            {
                event.startDateStartTime()!!
            //check if there is an end time but no start times or end date
            }else if(noEndDate && !noEndTime && noStartTime)
            {
                event.startDateEndTime()!!
            }
            //any other combination, such as an end date with times
            else
            {
                event.startEndDateStartEndTime()!!
            }
            val dateLabel = view.findViewById<TextView>(R.id.eventsTableDateTextView)
            dateLabel.text = dateTime

            // Picasso loads asynchronously. A new request into the same ImageView replaces any
            // pending one, so a recycled row does not keep the previous event's image.
            Picasso.get()
                    .load(event.thumbnail)
                    .into(view.findViewById<ImageView>(R.id.eventTableImageView))

        }
    }
}
