/*
 * Declares the payment item detail activity as a no-argument subclass of
 * PaymentItemDetailActivityTemplate.
 */
package ca.pridedor.android.ngoe.paymentsModule

import template.paymentsModule.PaymentItemDetailActivityTemplate

class PaymentItemDetailActivity : PaymentItemDetailActivityTemplate()
