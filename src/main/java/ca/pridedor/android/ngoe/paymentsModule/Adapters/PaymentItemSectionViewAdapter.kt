/*
 * Forwards a listener, a Context and a list of PaymentItemSection objects to
 * PaymentItemSectionViewAdapterTemplate, in that order. The listener must implement that
 * template's own Callbacks interface. All three arguments stay in private properties, and the
 * subclass adds no methods.
 */
package ca.pridedor.android.ngoe.paymentsModule.Adapters

import android.content.Context

import java.util.ArrayList

import template.paymentsModule.adapters.PaymentItemSectionViewAdapterTemplate
import template.paymentsModule.model.PaymentItemSection

class PaymentItemSectionViewAdapter(private val listener: PaymentItemSectionViewAdapterTemplate.Callbacks, private val context: Context,
                                    private val paymentSectionArrayList: ArrayList<PaymentItemSection>) : PaymentItemSectionViewAdapterTemplate(listener, context, paymentSectionArrayList)
