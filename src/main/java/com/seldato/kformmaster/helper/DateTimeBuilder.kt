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
        val element = FormPickerDateTimeElement(tag)
        // A null title becomes an empty string.
        element.title = title ?: ""
        element.value = value ?: FormPickerDateTimeElement.DateTimeHolder(dateValue, dateFormat)
        element.hint = hint
        element.rightToLeft = rightToLeft
        element.maxLines = maxLines
        element.error = error
        element.required = required
        element.enabled = enabled
        element.visible = visible

        element.valueObservers.addAll(valueObservers)

        return element
    }
}
