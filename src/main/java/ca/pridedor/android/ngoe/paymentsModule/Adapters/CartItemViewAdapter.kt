/*
 * Forwards a Context and a list of PaymentItem objects to CartItemViewAdapterTemplate. It keeps
 * both privately and defines no methods of its own.
 */
package ca.pridedor.android.ngoe.paymentsModule.Adapters

import android.content.Context

import java.util.ArrayList

import template.paymentsModule.adapters.CartItemViewAdapterTemplate
import template.paymentsModule.model.PaymentItem

class CartItemViewAdapter(private val context: Context, private val paymentItemArray: ArrayList<PaymentItem>) : CartItemViewAdapterTemplate(context, paymentItemArray)
