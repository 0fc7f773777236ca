package template.adapters

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.adapters.EventRecyclerViewAdapter

import java.util.ArrayList

import template.models.EventSections

abstract class EventSectionViewAdapterTemplate(private val context: Context, private val eventSectionArrayList: ArrayList<EventSections>) : RecyclerView.Adapter<EventSectionViewAdapterTemplate.SectionViewHolder>() {

    companion object {
        private const val TAG = "EventSection"
    }

    /**
     * Method required for the RecyclerView.Adapter
     * Set the layout for the elements in the RecyclerView
     * @return an instance of the nested SectionViewHolder class
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.event_section_row_item, parent, false)
        return SectionViewHolder(v)
    }

    /**
     * @return how many sections there are
     */
    override fun getItemCount(): Int {
        return eventSectionArrayList.size
    }

    /**
     * @param holder the SectionViewHolder for the EventItem / RowItem
     * @param position the current position in the list
     */
    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val sections = eventSectionArrayList[position]
        holder.bindEventSection(context, sections)
    }

    /**
     * This class is used to design each displayed row within the RecyclerView
     */
    class SectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val view: View = v    /* holds the view the row is displayed on */
        private var eventSections: EventSections? = null /* the section being displayed */

        /**
         * Setup the Views in the ViewHolder, associate it with the Object, and dynamically generate the event row items within the layout
         */
        fun bindEventSection(context: Context, eventSection: EventSections) {
            this.eventSections = eventSection

            val labelTextView = view.findViewById<TextView>(R.id.event_section_label_textview)
            labelTextView.text = eventSection.sectionLabel

            val footerTextView = view.findViewById<TextView>(R.id.event_section_footer_textview)
            footerTextView.text = eventSection.sectionFooter

            view.findViewById<RecyclerView>(R.id.event_item_recycler_view).setHasFixedSize(true)
            view.findViewById<RecyclerView>(R.id.event_item_recycler_view).isNestedScrollingEnabled = false // disable nested scrolling on the internal RecyclerView

            val llm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.event_item_recycler_view).layoutManager = llm

            val adapter = EventRecyclerViewAdapter(context, eventSection.eventArrayList!!)

            view.findViewById<RecyclerView>(R.id.event_item_recycler_view).adapter = adapter
        }
    }
}
