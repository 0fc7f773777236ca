/*
 * Passes a Context and a list of DocumentListItem entries to DocumentRecyclerViewAdapterTemplate.
 * It adds no methods. Both arguments stay in private properties that refer to the same objects the
 * superclass receives.
 */
package ca.pridedor.android.ngoe.adapters

import android.content.Context

import java.util.ArrayList

import template.adapters.DocumentRecyclerViewAdapterTemplate
import template.models.DocumentListItem

class DocumentRecyclerViewAdapter(private val context: Context,
                                  private val documentArray: ArrayList<DocumentListItem>) : DocumentRecyclerViewAdapterTemplate(context, documentArray)
