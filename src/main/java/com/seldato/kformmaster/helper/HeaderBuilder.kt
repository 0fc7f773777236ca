package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormHeader

/**
 * A builder class for the [FormHeader] class.
 */
class HeaderBuilder(val title: String = "") {

    fun build(): FormHeader {
        return FormHeader(title)
    }
}
