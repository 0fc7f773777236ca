package com.seldato.kformmaster.helper

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.seldato.kformmaster.adapter.FormAdapter
import com.seldato.kformmaster.model.BaseFormElement

/**
 * Holds a form's elements and shows them, one row each, in the RecyclerView it is attached to.
 * The context opens the picker and choice dialogs, so it must be an activity.
 */
class FormBuildHelper(context: Context) {

    val elements: MutableList<BaseFormElement<*>> = ArrayList()
    private val adapter = FormAdapter(context, elements)

    fun attachRecyclerView(context: Context, recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    fun addFormElements(formElements: List<BaseFormElement<*>>) {
        elements.addAll(formElements)
        adapter.notifyDataSetChanged()
    }
}
