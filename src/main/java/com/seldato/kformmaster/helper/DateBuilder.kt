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
        val element = FormPickerDateElement(tag)
        // A null title becomes an empty string.
        element.title = title ?: ""
        element.value = value ?: FormPickerDateElement.DateHolder(dateValue, dateFormat)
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
