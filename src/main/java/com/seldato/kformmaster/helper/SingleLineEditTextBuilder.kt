package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormSingleLineEditTextElement

/**
 * A builder class for the [FormSingleLineEditTextElement] class.
 */
class SingleLineEditTextBuilder(tag: Int = -1) : BaseElementBuilder<String>(tag) {

    override fun build(): FormSingleLineEditTextElement {
        return fill(FormSingleLineEditTextElement(tag))
    }
}
