package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.FormPickerTimeElement

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A builder clas for the [FormPickerTimeElement] clas.
 */
class TimeBuilder(tag: Int = -1) : BaseElementBuilder<FormPickerTimeElement.TimeHolder>(tag) {

    /**
     * A value for the initial date of the builder.
     */
    var dateValue: Date? = null

    /**
     * A [DateFormat] that will be used for the format of the time.
     */
    var dateFormat: DateFormat = SimpleDateFormat.getTimeInstance()

    override fun build(): FormPickerTimeElement {
        val element = FormPickerTimeElement(tag)
        // A null title becomes an empty string.
        element.title = title ?: ""
        // An explicitly set value wins. Otherwise a TimeHolder is built from dateValue and
        // dateFormat, so those two are ignored whenever value is set.
        element.value = value?: FormPickerTimeElement.TimeHolder(dateValue, dateFormat)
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
