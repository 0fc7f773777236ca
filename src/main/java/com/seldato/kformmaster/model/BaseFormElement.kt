package com.seldato.kformmaster.model

/**
 * One row of a form. The value is what the row holds now; valueAsString gives it as text.
 */
open class BaseFormElement<T>(val tag: Int = -1) {

    var title: String? = null
    var value: T? = null
    var hint: String? = null
    var rightToLeft: Boolean = false
    var maxLines: Int = 1
    var error: String? = null
    var required: Boolean = false
    var enabled: Boolean = true
    var visible: Boolean = true
    val valueObservers: MutableList<(T?, BaseFormElement<T>) -> Unit> = ArrayList()

    /**
     * The value as text; an empty string when there is no value.
     */
    open val valueAsString: String
        get() = value?.toString() ?: ""
}
