/*
 * Passes a support-library FragmentManager and a list of title strings to
 * PaymentPageAdapterTemplate. It keeps neither one itself.
 */
package ca.pridedor.android.ngoe.paymentsModule.Adapters

import android.support.v4.app.FragmentManager

import java.util.ArrayList

import template.paymentsModule.adapters.PaymentPageAdapterTemplate

class PaymentPageAdapter(fm: FragmentManager, titles: ArrayList<String>) : PaymentPageAdapterTemplate(fm, titles)
