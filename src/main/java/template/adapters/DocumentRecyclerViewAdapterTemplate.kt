/*
 * Lists documents and, when one is tapped, opens one of two screens depending on the item's type.
 * Items typed "fillable" show their name and open DynamicFormActivity under the FORM_ITEM key.
 * Every other type shows its title and opens DocumentViewerActivity under DOCUMENT_ITEM. Each
 * holder keeps its last bound item so that its click handler can send that item in the intent.
 */
package template.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.viewControllers.DocumentViewerActivity
import ca.pridedor.android.ngoe.viewControllers.DynamicFormActivity

import template.helpers.inflate
import template.models.DocumentListItem

abstract class DocumentRecyclerViewAdapterTemplate(private val context: Context, private val documentArray: java.util.ArrayList<DocumentListItem>) : RecyclerView.Adapter<DocumentRecyclerViewAdapterTemplate.ItemViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder
    {
        val view = parent.inflate(R.layout.document_list_item, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount() : Int
    {
        return documentArray.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int)
    {
        val item = documentArray[position]
        holder.bindDocumentItem(item)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener
    {
        private var view : View = v
        // Null until bindDocumentItem runs. onClick asserts it is non-null, so it relies on a bind
        // happening before any tap.
        private var document : DocumentListItem? = null

        init
        {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View)
        {
          // Throws if the holder has never been bound.
          val configDocument = document!!

            // The match is exact and case-sensitive, so a type of "Fillable" or "form" goes to the
            // viewer branch.
            if(configDocument.type == "fillable"){
                val context = itemView.context
                val intent = Intent(context, DynamicFormActivity::class.java)
                intent.putExtra(FORM_ITEM, document)
                context.startActivity(intent)
            }else{
                val context = itemView.context

                val intent = Intent(context, DocumentViewerActivity::class.java)
                intent.putExtra(DOCUMENT_ITEM, document)
                context.startActivity(intent)
            }
        }

        fun bindDocumentItem(document : DocumentListItem)
        {
            this.document = document

            // Uses the same test as onClick, so the label and the opened screen always agree: a
            // fillable row shows its name and opens the form, any other row shows its title and
            // opens the viewer.
            if(document.type == "fillable")
            {
                val textView = view.findViewById<TextView>(R.id.documentListItemName)
                textView.text = document.name
            }else
            {
                val textView = view.findViewById<TextView>(R.id.documentListItemName)
                textView.text = document.title
            }
        }

        companion object
        {
            private const val FORM_ITEM = "FORM_ITEM"
            private const val DOCUMENT_ITEM = "DOCUMENT_ITEM"
        }
    }

    companion object
    {
        private const val TAG = "Document"
    }
}
