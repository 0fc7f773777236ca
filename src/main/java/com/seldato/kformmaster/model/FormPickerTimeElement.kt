package com.seldato.kformmaster.model

import java.text.DateFormat
import java.util.Date

/**
 * A time of day picked with the platform's time picker.
 */
class FormPickerTimeElement(tag: Int = -1) : BaseFormElement<FormPickerTimeElement.TimeHolder>(tag) {

    class TimeHolder(dateValue: Date?, dateFormat: DateFormat) : FormPickerDateElement.DateHolder(dateValue, dateFormat)
}
