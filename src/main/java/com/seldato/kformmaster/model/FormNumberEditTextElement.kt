package com.seldato.kformmaster.model

/**
 * A number text field; its value is the text typed.
 */
class FormNumberEditTextElement(tag: Int = -1) : BaseFormElement<String>(tag) {

    /**
     * When true only digits can be typed; otherwise a sign and a decimal point too.
     */
    var numbersOnly: Boolean = false
}
