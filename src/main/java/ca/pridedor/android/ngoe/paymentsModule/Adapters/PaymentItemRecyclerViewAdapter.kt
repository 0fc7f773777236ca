/*
 * Forwards a listener, a Context and a list of PaymentItem objects to
 * PaymentItemRecyclerViewAdapterTemplate, in that order. The listener must implement that
 * template's Callbacks interface. All three arguments are also kept in private properties, and the
 * subclass adds no methods.
 */
package ca.pridedor.android.ngoe.paymentsModule.Adapters

import android.content.Context

import java.util.ArrayList

import template.paymentsModule.adapters.PaymentItemRecyclerViewAdapterTemplate
import template.paymentsModule.model.PaymentItem

class PaymentItemRecyclerViewAdapter(private val listener: PaymentItemRecyclerViewAdapterTemplate.Callbacks, private val context: Context,
                                     private val paymentItemArray: ArrayList<PaymentItem>) : PaymentItemRecyclerViewAdapterTemplate(listener, context, paymentItemArray)
