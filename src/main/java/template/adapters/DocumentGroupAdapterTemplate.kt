/*
 * Shows a list of document groups, one row per group, and opens the documents list screen for
 * whichever group is tapped. onBindViewHolder hands each group to its holder, which stores it and
 * shows its name. The holder's click handler then sends that stored group to DocumentsListActivity
 * under the DOCUMENT_KEY extra.
 */
package template.adapters

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.viewControllers.DocumentsListActivity

import template.helpers.inflate
import template.models.DocumentGroup

abstract class DocumentGroupAdapterTemplate(private val documents: ArrayList<DocumentGroup>) : RecyclerView.Adapter<DocumentGroupAdapterTemplate.ItemHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder
    {
        val view = parent.inflate(R.layout.document_group_row_item, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int)
    {
        // RecyclerView only asks for positions below getItemCount, so this index stays within the
        // list.
        val item = documents.get(position)
        holder.bindDocument(item)
    }

    override fun getItemCount(): Int
    {
        return documents.size
    }

    class ItemHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener
    {
        private var view: View = v
        // Replaced on every bind because holders are reused for other positions, so a tap always
        // sends the group this row shows now.
        private var document: DocumentGroup? = null

        init
        {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View)
        {
            val context = itemView.context
            val intent = Intent(context, DocumentsListActivity::class.java)
            intent.putExtra(DOCUMENT_KEY, document)
            context.startActivity(intent)

        }

        companion object
        {
            private const val DOCUMENT_KEY = "DOCUMENT"
        }

        fun bindDocument(document: DocumentGroup)
        {
            this.document = document
            val textView = view.findViewById<TextView>(R.id.documentGroupName)
            textView.text = document.name
        }
    }
}
