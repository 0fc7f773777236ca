package com.seldato.kformmaster.model

import template.models.ListItem

/**
 * One option picked from a list in a single-choice dialog.
 */
class FormPickerDropDownElement(tag: Int = -1) : BaseFormElement<ListItem>(tag) {
    var dialogTitle: String? = null
    var options: List<ListItem> = ArrayList()
}
