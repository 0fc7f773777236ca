package com.seldato.kformmaster.model

import java.text.DateFormat
import java.util.Date

/**
 * A date picked with the platform's date picker.
 */
class FormPickerDateElement(tag: Int = -1) : BaseFormElement<FormPickerDateElement.DateHolder>(tag) {

    /**
     * The picked date and the format it is shown and read back in. The picker changes dateValue
     * in place.
     */
    open class DateHolder(var dateValue: Date?, val dateFormat: DateFormat) {
        override fun toString(): String {
            return dateValue?.let { dateFormat.format(it) } ?: ""
        }
    }
}
