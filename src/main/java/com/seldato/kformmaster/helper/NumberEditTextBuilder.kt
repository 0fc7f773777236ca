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
        val element = fill(FormNumberEditTextElement(tag))
        element.numbersOnly = numbersOnly
        return element
    }
}
