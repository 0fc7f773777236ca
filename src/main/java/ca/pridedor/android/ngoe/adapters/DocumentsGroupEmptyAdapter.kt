/*
 * Wraps DocumentsGroupEmptyAdapterTemplate, supplying only a Context and adding no methods.
 */
package ca.pridedor.android.ngoe.adapters

import android.content.Context

import template.adapters.DocumentsGroupEmptyAdapterTemplate

class DocumentsGroupEmptyAdapter(private val context: Context) : DocumentsGroupEmptyAdapterTemplate(context)
