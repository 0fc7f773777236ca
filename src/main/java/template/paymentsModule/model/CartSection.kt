/*
 * Holds one section of a cart list: a required header, an optional untyped item list, an optional
 * footer and an optional row type.
 */
package template.paymentsModule.model

class CartSection {
    var sectionHeader : String
    var arrayList : ArrayList<Any>?
    var sectionFooter : String?
    var rowType: Int?

    constructor(sectionHeader: String, arrayList: ArrayList<Any>?, sectionFooter: String?, rowType: Int?) {
        this.sectionHeader = sectionHeader
        this.arrayList = arrayList
        this.sectionFooter = sectionFooter
        this.rowType = rowType
    }
}
