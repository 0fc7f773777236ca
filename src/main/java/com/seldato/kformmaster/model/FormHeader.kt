package com.seldato.kformmaster.model

/**
 * A section header: a title and no value.
 */
class FormHeader(title: String) : BaseFormElement<String>() {
    init {
        this.title = title
    }
}
