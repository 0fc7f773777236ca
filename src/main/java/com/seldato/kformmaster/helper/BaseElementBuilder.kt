package com.seldato.kformmaster.helper

import com.seldato.kformmaster.model.BaseFormElement

/**
 * The properties every element builder shares. Each builder's build() copies them onto the
 * element it makes.
 */
abstract class BaseElementBuilder<T>(val tag: Int = -1) {

    var title: String? = null

    /**
     * The initial value; when null, the builder makes its own default.
     */
    var value: T? = null

    var hint: String? = null
    var rightToLeft: Boolean = false
    var maxLines: Int = 1
    var error: String? = null
    var required: Boolean = false
    var enabled: Boolean = true
    var visible: Boolean = true
    val valueObservers: MutableList<(T?, BaseFormElement<T>) -> Unit> = ArrayList()

    abstract fun build(): BaseFormElement<T>

    /**
     * Copies these properties onto [element] as TimeBuilder's build() does; a null value becomes
     * [defaultValue].
     */
    protected fun <E : BaseFormElement<T>> fill(element: E, defaultValue: T? = null): E {
        // A null title becomes an empty string.
        element.title = title ?: ""
        element.value = value ?: defaultValue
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
