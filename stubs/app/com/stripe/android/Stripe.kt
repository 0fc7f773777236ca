/*
 * Stand-in for the card-payment SDK's client (a billing service that is not rebuilt here).
 * It never reaches a payment service and never charges a card: createToken answers unpaid
 * (TokenCallback.onError) unless a test's own code has called issueTokensForTests, which is off
 * by default and is not read from any setting, resource or start argument.
 */
package com.stripe.android

import android.content.Context

import com.stripe.android.model.Card
import com.stripe.android.model.Token

class Stripe(context: Context, publishableKey: String) {

    fun createToken(card: Card, callback: TokenCallback) {
        val id = testTokenId
        if (id == null) {
            callback.onError(Exception("Payment not made: card payments are not available in this build."))
        } else {
            callback.onSuccess(Token(id))
        }
    }

    companion object {
        private var testTokenId: String? = null

        /** Tests only: later createToken calls succeed with a token of this id; null turns it off. */
        fun issueTokensForTests(id: String?) {
            testTokenId = id
        }
    }
}
