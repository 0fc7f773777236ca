/*
 * Stand-in for the card-payment SDK's token (a billing service that is not rebuilt here). It only
 * holds the id the Stripe stand-in gives when a test has asked it to; no payment service made it.
 */
package com.stripe.android.model

class Token(val id: String)
