/*
 * Gives FaqListAdapterTemplate a Context, a list of strings and a HashMap from strings to string
 * lists, in that order. It keeps all three privately and adds no methods.
 */
package ca.pridedor.android.ngoe.adapters

import android.content.Context

import java.util.HashMap

import template.adapters.FaqListAdapterTemplate

class FaqListAdapter(private val _context: Context, private val _listDataHeader: List<String>, private val _listDataChild: HashMap<String, List<String>>) : FaqListAdapterTemplate(_context, _listDataHeader, _listDataChild)
