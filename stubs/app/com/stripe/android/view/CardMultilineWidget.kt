/*
 * Stand-in for the card-payment SDK's card entry view (a billing service that is not rebuilt
 * here): three fields, card number, expiry (MM/YY) and CVC. card is null while what was typed is
 * not a card (a field empty, or not digits, or the expiry not MM/YY); whether that card is valid is
 * Card.validateCard's to say. Nothing typed leaves the app.
 */
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

import com.stripe.android.model.Card

class CardMultilineWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val numberInput = EditText(context)
    private val expiryInput = EditText(context)
    private val cvcInput = EditText(context)

    init {
        orientation = VERTICAL
        numberInput.hint = "Card number"
        numberInput.inputType = InputType.TYPE_CLASS_NUMBER
        expiryInput.hint = "MM/YY"
        expiryInput.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        cvcInput.hint = "CVC"
        cvcInput.inputType = InputType.TYPE_CLASS_NUMBER
        addView(numberInput)
        addView(expiryInput)
        addView(cvcInput)
    }

    val card: Card?
        get() {
            val number = numberInput.text.toString().replace(" ", "")
            val expiry = Regex("(\\d{1,2})/(\\d{2})").matchEntire(expiryInput.text.toString().trim())
            val cvc = cvcInput.text.toString().trim()
            if (number.isEmpty() || !number.all { it.isDigit() } || expiry == null ||
                    cvc.isEmpty() || !cvc.all { it.isDigit() }) return null
            return Card(number, expiry.groupValues[1].toInt(), 2000 + expiry.groupValues[2].toInt(), cvc)
        }
}
