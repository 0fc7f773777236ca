/*
 * Stand-in for the card-payment SDK's token callback (a billing service that is not rebuilt
 * here). It only carries the answer of the Stripe stand-in, which never reaches a payment service.
 */
package com.stripe.android

import com.stripe.android.model.Token

interface TokenCallback {
    fun onSuccess(token: Token)
    fun onError(error: Exception)
}
