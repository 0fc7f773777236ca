/*
 * Declares the tabbed payment activity as a no-argument subclass of TabbedPaymentActivityTemplate.
 */
package ca.pridedor.android.ngoe.paymentsModule

import template.paymentsModule.TabbedPaymentActivityTemplate

class TabbedPaymentActivity : TabbedPaymentActivityTemplate()
