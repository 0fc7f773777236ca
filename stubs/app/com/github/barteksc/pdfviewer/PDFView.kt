/*
 * Stand-in for the PDF renderer library's view (a renderer not served here). fromFile(file).load()
 * reads the file and shows its name and page count as text; it renders no page, and offers no
 * paging, zoom or other option of the real view.
 */
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun fromFile(file: File): Configurator = Configurator(file)

    inner class Configurator(private val file: File) {
        fun load() {
            // Counts the page objects of the file ("/Type /Page", not "/Type /Pages").
            val pages = Regex("/Type\\s*/Page(?!s)").findAll(file.readText(Charsets.ISO_8859_1)).count()
            text = "${file.name}, $pages page(s)"
        }
    }
}
