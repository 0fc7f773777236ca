package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormSingleLineEditTextElement

/**
 * A builder class for the [FormSingleLineEditTextElement] class.
 */
class SingleLineEditTextBuilder(tag: Int = -1) : BaseElementBuilder<String>(tag) {

    override fun build(): FormSingleLineEditTextElement {
        val element = FormSingleLineEditTextElement(tag)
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
