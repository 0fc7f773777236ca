/*
 * Passes a Context and a list of DocumentSection entries to DocumentSectionViewAdapterTemplate. It
 * adds no methods. Both arguments stay in private properties that share references with the
 * superclass arguments.
 */
package ca.pridedor.android.ngoe.adapters

import android.content.Context

import java.util.ArrayList

import template.adapters.DocumentSectionViewAdapterTemplate
import template.models.DocumentSection

class DocumentSectionViewAdapter(private val context: Context,
                                 private val documentItemArrayList: ArrayList<DocumentSection>) : DocumentSectionViewAdapterTemplate(context, documentItemArrayList)
