/*
 * Stand-in for the card-payment SDK's card (a billing service that is not rebuilt here). It holds
 * what was typed and the billing details, and validateCard checks the card for real: the number's
 * Luhn checksum, an expiry month 1-12 not in the past, and a CVC of 3 or 4 digits. It never reaches
 * a payment service.
 */
package com.stripe.android.model

import java.util.Calendar

class Card(private val number: String, val expMonth: Int, val expYear: Int, private val cvc: String) {
    var currency: String? = null
    var name: String? = null
    var addressLine1: String? = null
    var addressLine2: String? = null
    var addressCity: String? = null
    var addressState: String? = null
    var addressZip: String? = null
    var addressCountry: String? = null

    fun validateCard(): Boolean {
        val now = Calendar.getInstance()
        val thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        return luhn() && expMonth in 1..12 && expYear * 12 + expMonth >= thisMonth &&
                cvc.length in 3..4 && cvc.all { it.isDigit() }
    }

    private fun luhn(): Boolean {
        if (number.length !in 12..19 || !number.all { it.isDigit() }) return false
        var sum = 0
        for ((i, c) in number.reversed().withIndex()) {
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }
}
