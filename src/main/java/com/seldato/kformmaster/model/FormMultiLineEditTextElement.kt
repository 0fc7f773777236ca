package com.seldato.kformmaster.model

/**
 * A multi-line text field; its value is the text typed.
 */
class FormMultiLineEditTextElement(tag: Int = -1) : BaseFormElement<String>(tag)
