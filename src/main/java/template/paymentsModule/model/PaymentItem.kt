/*
 * One payable item, Serializable so a screen can pass it in an Intent extra.
 */
package template.paymentsModule.model

import java.io.Serializable

/**
 * The price is in cents.
 */
class PaymentItem : Serializable {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var price: Int = 0
    var image: String? = null
    var thumbnail: String? = null
}
