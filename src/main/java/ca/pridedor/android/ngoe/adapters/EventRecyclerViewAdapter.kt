/*
 * Forwards a Context and a list of Event objects to EventRecyclerViewAdapterTemplate. It keeps
 * both in private properties and defines nothing else.
 */
package ca.pridedor.android.ngoe.adapters

import android.content.Context

import java.util.ArrayList

import template.adapters.EventRecyclerViewAdapterTemplate
import template.models.Event

class EventRecyclerViewAdapter(private val context: Context,
                               private val eventArray: ArrayList<Event>) : EventRecyclerViewAdapterTemplate(context, eventArray)
