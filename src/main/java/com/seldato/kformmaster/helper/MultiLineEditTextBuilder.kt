package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormMultiLineEditTextElement

/**
 * A builder class for the [FormMultiLineEditTextElement] class.
 */
class MultiLineEditTextBuilder(tag: Int = -1) : BaseElementBuilder<String>(tag) {

    override fun build(): FormMultiLineEditTextElement {
        val element = FormMultiLineEditTextElement(tag)
        // A null title becomes an empty string.
        element.title = title ?: ""
        element.value = value
        element.hint = hint
        element.rightToLeft = rightToLeft
        element.maxLines = maxLines
        element.error = error
        element.required = required
        element.enabled = enabled
        element.visible = visible

        element.valueObservers.addAll(valueObservers)

        return element
    }
}
