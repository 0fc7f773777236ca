/*
 * Holds one shared list of payment items that stores quantity as repeated entries; total, canPay
 * and description are recomputed from that list on every read.
 */
package template.paymentsModule

import template.paymentsModule.model.PaymentItem

object CheckoutCart {
    private val items = ArrayList<PaymentItem>()
    val cart: ArrayList<PaymentItem>
        get() = items
    val canPay: Boolean
        get() = items.isNotEmpty()
    val total: Int
        get() {
            var total = 0
            for (item in items) {
                total += item.price
            }
            return total
        }

    fun addItemToCart(item: PaymentItem, qty: Int) {
        // A qty of 0 or less adds nothing, and a qty of 3 adds the same item three times.
        for (i in 1..qty) {
            items.add(item)
        }
    }

    fun removeItemFromCart(item: PaymentItem): Boolean {
        // Removes only the first matching entry, so each call takes away one unit.
        val pos = items.indexOf(item)
        return if (pos != -1) {
            items.removeAt(pos)
            true
        } else {
            false
        }
    }

    val description: String
        get() {
            var desc = "Items: "
            for (item in items) {
                desc += "1 x ${item.title}, "
            }
            return desc
        }

    fun emptyCart() {
        items.removeAll(items)
    }
}
