/*
 * Covers the fillable form screen: loading a form, filling each kind of input, submitting, and
 * refused or unknown forms. The screen opens either from a fillable list item under FORM_ITEM or
 * from a NotificationId, then loads the form off the main thread. Rows are reached by adapter
 * position after idling the main looper, because pickers and choice dialogs post their results.
 * The posted acceptemail body is checked key by key. The error tests check that the progress
 * dialog is gone and that the alert's OK finishes the screen.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

import template.models.DocumentListItem

@RunWith(RobolectricTestRunner::class)
class DynamicFormTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.setUp()
    }

    /**
     * setClass points the bare test intent at the form screen.
     */
    private fun open(intent: Intent): DynamicFormActivity =
            Robolectric.buildActivity(DynamicFormActivity::class.java, intent.setClass(context, DynamicFormActivity::class.java)).setup().get()

    private fun latestAlert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /**
     * True if any shown ProgressDialog is still up, so the failure paths can check that the
     * spinner was taken down.
     */
    private fun progressShowing() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }

    // tall enough to lay out every row of the form at once
    @Test
    @Config(qualifiers = "h1600dp")
    fun everyInputTypeIsFilledAndSentUnderItsTag() {
        // as a "fillable" list row opens it
        val form = open(Intent().putExtra("FORM_ITEM", DocumentListItem().apply { id = "201"; type = "fillable" }))
        val rv = form.findViewById<RecyclerView>(R.id.dynamic_form_recyclerView)
        // Twelve rows: headers at positions 0, 4 and 8 and nine inputs. The tall qualifier keeps
        // all of them attached.
        TestSupport.waitUntil { rv.childCount == 12 }
        assertEquals("Membership Application", form.title.toString())
        // Idles first so the last change is bound, then finds the holder by adapter position; !!
        // fails if that row is not attached.
        fun row(position: Int): View {
            ShadowLooper.idleMainLooper()
            return rv.findViewHolderForAdapterPosition(position)!!.itemView
        }
        fun title(position: Int) = row(position).findViewById<TextView>(R.id.formElementTitle).text.toString()
        assertEquals(listOf("About you", "Attendance", "Choices"), listOf(0, 4, 8).map { title(it) })
        assertEquals("Full name", title(1))

        row(1).findViewById<EditText>(R.id.formElementEditText).setText("Ada Lovelace")
        row(2).findViewById<EditText>(R.id.formElementEditText).setText("Line one\nLine two")
        row(3).findViewById<EditText>(R.id.formElementEditText).setText("2045550199")

        // The picker's month is zero-based, so (1990, 4, 17) is May 17, shown as 05/17/1990.
        row(5).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 4, 17) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 14:30 on the time picker is sent as 02:30 PM.
        row(6).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // date then time
        row(7).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2025, 0, 2) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the dialog's buttons answer through the main looper
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The chosen date shows on its row in month/day/year order.
        assertEquals("05/17/1990", row(5).findViewById<TextView>(R.id.formElementValue).text.toString())

        // Taps a choice row and clicks its list items by position. A single-choice dialog may
        // close on the click, so OK is pressed only if it is still showing.
        fun choose(position: Int, vararg picks: Int) {
            row(position).performClick()
            val dialog = latestAlert()!!
            picks.forEach { dialog.listView.performItemClick(null, it, it.toLong()) }
            if (dialog.isShowing) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Rows 9 and 10 take one pick each; row 11 takes items 0 and 2, joined with ", " both on
        // screen and in the body.
        choose(9, 1)
        choose(10, 0)
        choose(11, 0, 2)
        assertEquals("Drumming, Cooking", row(11).findViewById<TextView>(R.id.formElementValue).text.toString())

        // the server refuses the first submission: it says so, and the answers stay for another try
        TestSupport.backend.failNext("acceptemail.php", 500)
        // Only this submission fails; its toast carries the status text through error_template,
        // and the answers stay for the retry.
        shadowOf(form).clickMenuItem(R.id.form_submit_button)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == form.getString(R.string.error_template, "Internal Server Error") }
        shadowOf(form).clickMenuItem(R.id.form_submit_button)
        TestSupport.waitUntil { latestAlert()?.findViewById<TextView>(android.R.id.message)?.text?.toString() ==
                form.getString(R.string.dynamic_form_form_submitted_message) }
        // single() holds only if the refused attempt left no recorded body.
        val sent = TestSupport.backend.posted("acceptemail.php").single()
        // Each key is the field's tag, "field" and its 1-based number among inputs only, headers
        // skipped, so the ninth input is field-9. The date-then-time row gives 01/02/2025 09:05 AM
        // from (2025, 0, 2) and 9:05.
        mapOf("responseEmail" to "forms@backend.example", "formName" to "Membership Application", "nationid" to "1",
                "Name-field-1" to "Ada Lovelace", "About-field-2" to "Line one\nLine two", "Phone-field-3" to "2045550199",
                "Birthdate-field-4" to "05/17/1990", "CallTime-field-5" to "02:30 PM", "Interview-field-6" to "01/02/2025 09:05 AM",
                "Colour-field-7" to "Green", "Attending-field-8" to "Yes", "Interests-field-9" to "Drumming, Cooking").forEach { (key, value) ->
            assertEquals(key, value, sent.get(key).asString)
        }
        // Twelve keys: the nine answers plus responseEmail, formName and nationid.
        assertEquals(12, sent.size())
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(form.isFinishing)
    }

    @Test
    fun anUnknownOrRefusedFormShowsTheContentRemovedAlert() {
        // as a notification opens it
        val form = open(Intent().putExtra("NotificationId", "999"))
        // An unknown id yields the content-removed alert.
        TestSupport.waitUntil { latestAlert() != null }
        // The loading spinner must be gone by the time the alert shows.
        assertFalse(progressShowing())
        // The screen's title also changes to the content-removed title.
        assertEquals(context.getString(R.string.content_removed_title), form.title.toString())
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(form.isFinishing)
        // A form that never loaded sends nothing.
        assertTrue(TestSupport.backend.posted("acceptemail.php").isEmpty())

        // the server answers the load with an error status
        TestSupport.backend.failNext("formslist.php", 500)
        // A 500 on the forms list load ends in the same alert and finishing.
        val refused = open(Intent().putExtra("NotificationId", "201"))
        TestSupport.waitUntil { latestAlert() != null }
        assertFalse(progressShowing())
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(refused.isFinishing)
    }
}
