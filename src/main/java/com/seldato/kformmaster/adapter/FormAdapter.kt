/*
 * Turns a list of form elements into RecyclerView rows and writes the user's input back into the
 * same element objects. getItemViewType sorts each element into a header, text or picker row, and
 * onCreateViewHolder inflates the matching layout. Typing reaches the bound element through the
 * holder's TextWatcher. Tapping a picker row runs pick, whose dialogs set the value and call
 * notifyItemChanged, so the row is bound again with the new text.
 */
package com.seldato.kformmaster.adapter

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import ca.pridedor.android.ngoe.R

import com.seldato.kformmaster.model.BaseFormElement
import com.seldato.kformmaster.model.FormHeader
import com.seldato.kformmaster.model.FormMultiLineEditTextElement
import com.seldato.kformmaster.model.FormNumberEditTextElement
import com.seldato.kformmaster.model.FormPickerDateElement
import com.seldato.kformmaster.model.FormPickerDateTimeElement
import com.seldato.kformmaster.model.FormPickerDropDownElement
import com.seldato.kformmaster.model.FormPickerMultiCheckBoxElement
import com.seldato.kformmaster.model.FormPickerTimeElement
import com.seldato.kformmaster.model.FormSingleLineEditTextElement

import java.util.Calendar
import java.util.Date

/**
 * One row per element: a header row, a text field row that writes what is typed into the
 * element's value, or a picker row that shows the value and opens a dialog to change it.
 */
class FormAdapter(private val context: Context, private val elements: List<BaseFormElement<*>>) : RecyclerView.Adapter<FormAdapter.ViewHolder>() {

    /**
     * Returned by getItemViewType and mapped back to layouts in onCreateViewHolder, so both when
     * blocks must list the same codes.
     */
    companion object {
        private const val HEADER = 0
        private const val EDIT_TEXT = 1
        private const val PICKER = 2
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * Every element that is neither a header nor one of the three text classes becomes a picker
     * row, even one that pick does not handle.
     */
    override fun getItemViewType(position: Int): Int {
        return when (elements[position]) {
            is FormHeader -> HEADER
            is FormSingleLineEditTextElement, is FormMultiLineEditTextElement, is FormNumberEditTextElement -> EDIT_TEXT
            else -> PICKER
        }
    }

    /**
     * The inflated layout decides how the holder behaves: without formElementEditText no watcher
     * is added, and without formElementValue the row gets no click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = when (viewType) {
            HEADER -> R.layout.form_header_row
            EDIT_TEXT -> R.layout.form_edit_text_row
            else -> R.layout.form_picker_row
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = elements[position]
        // Cleared first, so that setting the text below does not write into the element the
        // reused row showed before.
        holder.element = null
        holder.title.text = element.title
        holder.editText?.let {
            it.hint = element.hint
            // With numbersOnly true only digits such as 42 can be typed; false adds the sign and
            // decimal flags, so -3.5 can be typed too.
            it.inputType = when (element) {
                is FormNumberEditTextElement -> if (element.numbersOnly) InputType.TYPE_CLASS_NUMBER
                    else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                is FormMultiLineEditTextElement -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                else -> InputType.TYPE_CLASS_TEXT
            }
            it.maxLines = element.maxLines
            it.setText(element.valueAsString)
        }
        // Picker rows show valueAsString, such as the option names joined with ", " for a
        // multi-checkbox element.
        holder.value?.text = element.valueAsString
        holder.element = element
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.formElementTitle)
        val editText: EditText? = v.findViewById(R.id.formElementEditText)
        val value: TextView? = v.findViewById(R.id.formElementValue)
        var element: BaseFormElement<*>? = null

        init {
            // Added once per holder, not once per bind, so a recycled row never stacks watchers.
            editText?.addTextChangedListener(object : TextWatcher {
                @Suppress("UNCHECKED_CAST")
                override fun afterTextChanged(s: Editable) {
                    // Text rows only ever hold text elements.
                    (element as BaseFormElement<String>?)?.value = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            if (value != null) {
                // adapterPosition is read at tap time, so the later notifyItemChanged targets the
                // row's current place.
                v.setOnClickListener { pick(element!!, adapterPosition) }
            }
        }
    }

    /**
     * Date and date-time elements share pickDate and differ only in whether the time picker
     * follows; other element classes are ignored.
     */
    private fun pick(element: BaseFormElement<*>, position: Int) {
        when (element) {
            is FormPickerDateElement -> pickDate(element.value!!, position, false)
            is FormPickerTimeElement -> pickTime(element.value!!, position)
            is FormPickerDateTimeElement -> pickDate(element.value!!, position, true)
            is FormPickerDropDownElement -> {
                val names = element.options.map { it.toString() }.toTypedArray()
                // A null value, or one not in options, gives index -1, so no item starts checked.
                // The dialog is dismissed by hand because a single-choice tap does not close it.
                AlertDialog.Builder(context)
                        .setTitle(element.dialogTitle)
                        .setSingleChoiceItems(names, element.options.indexOf(element.value)) { dialog, which ->
                            element.value = element.options[which]
                            notifyItemChanged(position)
                            dialog.dismiss()
                        }
                        .show()
            }
            is FormPickerMultiCheckBoxElement -> {
                val names = element.options.map { it.toString() }.toTypedArray()
                // With options A, B, C and value [C], the array starts as false, false, true.
                val checked = BooleanArray(names.size) { element.value?.contains(element.options[it]) == true }
                // Ticks change only the local array, so cancelling keeps the old value. On OK the
                // value becomes the ticked options in options order, not in the order they were
                // ticked.
                AlertDialog.Builder(context)
                        .setTitle(element.dialogTitle)
                        .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            element.value = element.options.filterIndexed { i, _ -> checked[i] }
                            notifyItemChanged(position)
                        }
                        .show()
            }
        }
    }

    /**
     * Opens the date picker at the holder's date (today when none), then the time picker when
     * thenTime is set. Each pick changes the holder's date in place.
     */
    private fun pickDate(holder: FormPickerDateElement.DateHolder, position: Int, thenTime: Boolean) {
        val calendar = Calendar.getInstance()
        calendar.time = holder.dateValue ?: Date()
        // set(year, month, day) keeps the previous hour and minute, so a date-only pick carries
        // over the old time of day; month is 0-based in both the dialog and Calendar.
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            holder.dateValue = calendar.time
            notifyItemChanged(position)
            // The time picker starts from the date just set; cancelling the date dialog skips it.
            if (thenTime) pickTime(holder, position)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun pickTime(holder: FormPickerDateElement.DateHolder, position: Int) {
        val calendar = Calendar.getInstance()
        calendar.time = holder.dateValue ?: Date()
        // Only hour and minute change, so the held date stays. The clock style follows the
        // device's 24-hour setting.
        TimePickerDialog(context, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            holder.dateValue = calendar.time
            notifyItemChanged(position)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show()
    }
}
