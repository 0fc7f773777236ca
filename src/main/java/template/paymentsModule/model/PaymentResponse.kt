package template.paymentsModule.model

/**
 * status is "Success" for a completed charge; otherwise message says why it was refused.
 */
class PaymentResponse {
    var status: String? = null
    var message: String? = null
}
