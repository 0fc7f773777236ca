package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormPickerDropDownElement

import template.models.ListItem

/**
 * A builder class for the [FormPickerDropDownElement] class.
 */
class DropDownBuilder(tag: Int = -1) : BaseElementBuilder<ListItem>(tag) {

    /**
     * The title of the dialog the options are picked in.
     */
    var dialogTitle: String? = null

    var options: List<ListItem> = ArrayList()

    override fun build(): FormPickerDropDownElement {
        val element = fill(FormPickerDropDownElement(tag))
        element.dialogTitle = dialogTitle
        element.options = options
        return element
    }
}
