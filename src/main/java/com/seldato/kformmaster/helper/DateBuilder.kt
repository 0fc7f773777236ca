package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormPickerDateElement

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A builder class for the [FormPickerDateElement] class.
 */
class DateBuilder(tag: Int = -1) : BaseElementBuilder<FormPickerDateElement.DateHolder>(tag) {

    /**
     * A value for the initial date of the builder.
     */
    var dateValue: Date? = null

    /**
     * A [DateFormat] that will be used for the format of the date.
     */
    var dateFormat: DateFormat = SimpleDateFormat.getDateInstance()

    override fun build(): FormPickerDateElement {
        return fill(FormPickerDateElement(tag), FormPickerDateElement.DateHolder(dateValue, dateFormat))
    }
}
