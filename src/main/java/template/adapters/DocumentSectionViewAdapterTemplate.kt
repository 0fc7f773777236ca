/*
 * Shows document sections, each with a header, an optional footer and a nested vertical list of
 * its documents. onBindViewHolder passes the adapter's context along with each section to the
 * holder. The holder fills in the header and footer, then builds a new DocumentRecyclerViewAdapter
 * over the section's documentItemList for the inner RecyclerView. Nested scrolling is turned off
 * on the inner list, so its rows move with their section.
 */
package template.adapters

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.adapters.DocumentRecyclerViewAdapter

import template.helpers.inflate
import template.models.DocumentSection

abstract class DocumentSectionViewAdapterTemplate(private val context: Context, private val documentItemArrayList: java.util.ArrayList<DocumentSection>) : RecyclerView.Adapter<DocumentSectionViewAdapterTemplate.SectionViewHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder
    {
        val v = parent.inflate(R.layout.document_section_row_item, false)
        return SectionViewHolder(v)
    }

    override fun getItemCount(): Int
    {
        return documentItemArrayList.size
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int)
    {
        val item = documentItemArrayList[position]
        holder.bindDocumentSection(context, item)
    }

    class SectionViewHolder(v: View) : RecyclerView.ViewHolder(v)
    {
        private var view: View = v
        /**
         * Stored on each bind but not read by anything in this class.
         */
        private var documentSection: DocumentSection? = null

        fun bindDocumentSection(context: Context, documentSection: DocumentSection)
        {
            this.documentSection = documentSection

            // The section header, footer, and the items
            val header = view.findViewById<TextView>(R.id.document_section_header_text_view)
            header.text = documentSection.sectionHeader

            // A null footer hides the footer view. A present footer sets the text and shows the
            // view again, which a reused holder may have hidden.
            if(documentSection.sectionFooter != null)
            {
                val footer = view.findViewById<TextView>(R.id.document_section_footer_text_view)
                footer.text = documentSection.sectionFooter
                footer.visibility = View.VISIBLE
            }else{
                val footer = view.findViewById<TextView>(R.id.document_section_footer_text_view)
                footer.visibility = View.GONE
            }

            // Tells the inner list that changes to its adapter's contents do not change its own
            // size.
            view.findViewById<RecyclerView>(R.id.document_item_recycler_view).setHasFixedSize(true)


            // With nested scrolling off, the inner list does not take part in nested scrolling, so
            // drags move the outer section list.
            view.findViewById<RecyclerView>(R.id.document_item_recycler_view).isNestedScrollingEnabled = false
            // A new layout manager and adapter are set on every bind, replacing whatever a reused
            // holder showed for an earlier section.
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.document_item_recycler_view).layoutManager = layoutManager
            // documentItemList must not be null. The !! throws if a section has no list, but an
            // empty list binds as an empty inner view.
            val documentItemAdapter = DocumentRecyclerViewAdapter(context, documentSection.documentItemList!!)
            view.findViewById<RecyclerView>(R.id.document_item_recycler_view).adapter = documentItemAdapter


        }
    }

    companion object{
        private const val TAG = "DocumentSection"
    }
}
