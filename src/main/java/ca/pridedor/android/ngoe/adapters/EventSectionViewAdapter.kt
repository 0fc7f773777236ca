/*
 * Forwards a Context and a list of EventSections to EventSectionViewAdapterTemplate. It keeps both
 * in private properties that share references with the superclass and defines nothing else.
 */
package ca.pridedor.android.ngoe.adapters

import android.content.Context

import java.util.ArrayList

import template.adapters.EventSectionViewAdapterTemplate
import template.models.EventSections

class EventSectionViewAdapter(private val context: Context,
                              private val eventSectionArrayList: ArrayList<EventSections>) : EventSectionViewAdapterTemplate(context, eventSectionArrayList)
