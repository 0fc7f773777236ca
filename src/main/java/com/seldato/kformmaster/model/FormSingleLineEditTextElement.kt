package com.seldato.kformmaster.model

/**
 * A single-line text field; its value is the text typed.
 */
class FormSingleLineEditTextElement(tag: Int = -1) : BaseFormElement<String>(tag)
