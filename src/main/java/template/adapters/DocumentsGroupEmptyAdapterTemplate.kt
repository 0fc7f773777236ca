/*
 * Stands in for the document group list when there are no groups. It always reports exactly one
 * row, inflated from the empty-row layout. Binding does nothing, so the row shows only what that
 * layout itself contains.
 */
package template.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import ca.pridedor.android.ngoe.R

import template.helpers.inflate

abstract class DocumentsGroupEmptyAdapterTemplate(private val context: Context) : RecyclerView.Adapter<DocumentsGroupEmptyAdapterTemplate.ItemHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder
    {
        val view = parent.inflate(R.layout.document_group_row_empty_item, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int)
    {

    }

    override fun getItemCount(): Int
    {
        return 1
    }

    class ItemHolder(v: View) : RecyclerView.ViewHolder(v)
    {

    }
}
