package ca.pridedor.android.ngoe.paymentsModule.Fragments

import template.paymentsModule.fragments.CheckoutFragmentTemplate

/**
 * All behaviour is inherited. Android re-creates fragments through this no-argument
 * constructor, so it must stay.
 */
class CheckoutFragment : CheckoutFragmentTemplate()
