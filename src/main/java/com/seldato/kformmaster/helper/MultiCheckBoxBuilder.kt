package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormPickerMultiCheckBoxElement

import template.models.ListItem

/**
 * A builder class for the [FormPickerMultiCheckBoxElement] class.
 */
class MultiCheckBoxBuilder(tag: Int = -1) : BaseElementBuilder<List<ListItem>>(tag) {

    /**
     * The title of the dialog the options are picked in.
     */
    var dialogTitle: String? = null

    var options: List<ListItem> = ArrayList()

    override fun build(): FormPickerMultiCheckBoxElement {
        val element = fill(FormPickerMultiCheckBoxElement(tag))
        element.dialogTitle = dialogTitle
        element.options = options
        return element
    }
}
