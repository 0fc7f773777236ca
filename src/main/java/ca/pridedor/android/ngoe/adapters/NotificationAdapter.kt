/*
 * Forwards a Context and a list of Notification objects to NotificationAdapterTemplate. It keeps
 * both in private properties and defines nothing else.
 */
package ca.pridedor.android.ngoe.adapters

import android.content.Context

import java.util.ArrayList

import template.adapters.NotificationAdapterTemplate
import template.models.Notification

class NotificationAdapter(private val context: Context,
                          private val notiList: ArrayList<Notification>) : NotificationAdapterTemplate(context, notiList)
