package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormNumberEditTextElement

/**
 * A builder class for the [FormNumberEditTextElement] class.
 */
class NumberEditTextBuilder(tag: Int = -1) : BaseElementBuilder<String>(tag) {

    /**
     * When true only digits can be typed.
     */
    var numbersOnly: Boolean = false

    override fun build(): FormNumberEditTextElement {
        val element = FormNumberEditTextElement(tag)
        // A null title becomes an empty string.
        element.title = title ?: ""
        element.value = value
        element.numbersOnly = numbersOnly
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
