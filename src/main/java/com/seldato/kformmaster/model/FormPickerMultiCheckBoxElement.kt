package com.seldato.kformmaster.model

import template.models.ListItem

/**
 * Any number of options picked from a list in a multiple-choice dialog.
 */
class FormPickerMultiCheckBoxElement(tag: Int = -1) : BaseFormElement<List<ListItem>>(tag) {
    var dialogTitle: String? = null
    var options: List<ListItem> = ArrayList()

    /**
     * The picked options' names, joined with ", ".
     */
    override val valueAsString: String
        get() = value?.joinToString(", ") ?: ""
}
