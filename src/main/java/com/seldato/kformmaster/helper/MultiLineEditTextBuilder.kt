package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormMultiLineEditTextElement

/**
 * A builder class for the [FormMultiLineEditTextElement] class.
 */
class MultiLineEditTextBuilder(tag: Int = -1) : BaseElementBuilder<String>(tag) {

    override fun build(): FormMultiLineEditTextElement {
        return fill(FormMultiLineEditTextElement(tag))
    }
}
