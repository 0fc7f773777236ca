/*
 * Hands a list of DocumentGroup items straight to DocumentGroupAdapterTemplate and adds no
 * behaviour of its own.
 */
package ca.pridedor.android.ngoe.adapters

import java.util.ArrayList

import template.adapters.DocumentGroupAdapterTemplate
import template.models.DocumentGroup

class DocumentGroupAdapter(private val documents: ArrayList<DocumentGroup>) : DocumentGroupAdapterTemplate(documents)
