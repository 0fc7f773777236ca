/*
 * Holds one section of payment items: a required header, an optional list of PaymentItem entries
 * and an optional footer.
 */
package template.paymentsModule.model

class PaymentItemSection {

    var sectionHeader : String
    var paymentItemList : ArrayList<PaymentItem>?
    var sectionFooter : String?

    constructor(sectionHeader: String, paymentItemList: ArrayList<PaymentItem>?, sectionFooter: String?) {
        this.sectionHeader = sectionHeader
        this.paymentItemList = paymentItemList
        this.sectionFooter = sectionFooter
    }
}
