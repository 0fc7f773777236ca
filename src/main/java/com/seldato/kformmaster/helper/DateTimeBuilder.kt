package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormPickerDateTimeElement

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A builder class for the [FormPickerDateTimeElement] class.
 */
class DateTimeBuilder(tag: Int = -1) : BaseElementBuilder<FormPickerDateTimeElement.DateTimeHolder>(tag) {

    /**
     * A value for the initial date and time of the builder.
     */
    var dateValue: Date? = null

    /**
     * A [DateFormat] that will be used for the format of the date and time.
     */
    var dateFormat: DateFormat = SimpleDateFormat.getDateTimeInstance()

    override fun build(): FormPickerDateTimeElement {
        return fill(FormPickerDateTimeElement(tag), FormPickerDateTimeElement.DateTimeHolder(dateValue, dateFormat))
    }
}
