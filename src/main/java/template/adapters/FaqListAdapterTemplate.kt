/*
 * Shows an expandable list whose groups are the headers, in order. Each group's children are the
 * strings that childMap holds under that header's text. Rows reuse convertView when one is given
 * and otherwise inflate the platform's simple list layouts, showing the text in text1.
 */
package template.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import java.util.HashMap

/**
 * One question row per header; its answer rows are childMap's list under that header's text.
 */
abstract class FaqListAdapterTemplate(private val context: Context, private val headers: List<String>, private val childMap: HashMap<String, List<String>>) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = headers.size

    /**
     * Every header must have an entry in childMap; a missing one makes !! throw here and in
     * getChild.
     */
    override fun getChildrenCount(groupPosition: Int): Int = childMap[headers[groupPosition]]!!.size

    override fun getGroup(groupPosition: Int): Any = headers[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = childMap[headers[groupPosition]]!![childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids need only be unique within their group, because the list combines them with the
     * group id.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    /**
     * Answers cannot be selected, so tapping them does nothing.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = getGroup(groupPosition) as String
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = getChild(groupPosition, childPosition) as String
        return view
    }
}
