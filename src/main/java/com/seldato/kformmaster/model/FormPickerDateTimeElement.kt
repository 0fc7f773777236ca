package com.seldato.kformmaster.model

import java.text.DateFormat
import java.util.Date

/**
 * A date and a time of day, picked with the platform's date picker and then its time picker.
 */
class FormPickerDateTimeElement(tag: Int = -1) : BaseFormElement<FormPickerDateTimeElement.DateTimeHolder>(tag) {

    class DateTimeHolder(dateValue: Date?, dateFormat: DateFormat) : FormPickerDateElement.DateHolder(dateValue, dateFormat)
}
