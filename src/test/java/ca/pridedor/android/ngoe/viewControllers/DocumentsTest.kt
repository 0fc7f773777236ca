/*
 * Walks the documents feature from group list through section list to viewer, approval and
 * signature, plus the failure paths. A stored member is in place before each test. launch builds
 * any screen from an intent, so a captured nextStartedActivity can be replayed as the next screen.
 * Backend answers arrive off the main thread: tests poll with waitUntil, idle the main looper for
 * posted work, and hold the backend's monitor to delay an answer until the user has acted. What
 * the screens sent is read back through backend.posted and lastQuery.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView


import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport

import com.google.gson.JsonArray

import java.io.File
import java.io.IOException
import java.io.InputStream

import okhttp3.ResponseBody
import okio.Okio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

import template.models.DocumentGroup
import template.models.DocumentListItem

@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.setUp()
        // A stored member without a full login; the document list request must still carry that
        // member's session id.
        TestSupport.storeMember()
    }

    /**
     * setClass rewrites the component of any incoming intent. Plain Intent() objects built in a
     * test, and captured started intents, both end up aimed at cls.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(context, cls)): T =
            Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get()

    /**
     * Reads one TextView from each attached child, so it covers only rows laid out on screen, not
     * every adapter item.
     */
    private fun RecyclerView.texts(id: Int) =
            (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Gives the latest dialog only if it is an AlertDialog still showing. A dismissed or other
     * dialog yields null, which waitUntil treats as not yet.
     */
    private fun latestAlert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** Draws a stroke on the signature pad with a finger. */
    private fun sign(screen: Activity) {
        // The pad must already have a size, or the stroke's points would fall outside a zero-sized
        // view.
        val pad = screen.findViewById<View>(R.id.signature_paint_view)
        assertTrue(pad.width > 0 && pad.height > 0)
        // One continuous stroke, with y set to half of x: down at (10, 5), move to (60, 30), up at
        // (120, 60).
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 120f).forEach { (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x / 2, 0))
        }
    }

    /**
     * Builds a list item the way the list screens pass them on. Type defaults to document. The
     * email is what the approval screen later sends as responseEmail.
     */
    private fun document(id: String, name: String, title: String, ext: String, approval: String, type: String = "document") =
            DocumentListItem().also {
                it.id = id; it.type = type; it.name = name; it.title = title; it.ext = ext; it.approval = approval
                it.email = "council@backend.example"
            }

    @Test
    fun groupsOpenTheirListAndARowOpensTheViewer() {
        val main = launch(DocumentsMain::class.java)
        val groups = main.findViewById<RecyclerView>(R.id.documents_group_recycler_view)
        // The wait ends once both group rows are attached.
        TestSupport.waitUntil { groups.childCount == 2 }
        assertEquals("alice-seed-session", TestSupport.backend.lastQuery("doclist.php")["sessionid"])
        assertEquals(listOf("Forms", "Governance"), groups.texts(R.id.documentGroupName))
        // The progress bar is hidden once the groups are shown.
        assertEquals(View.GONE, main.findViewById<View>(R.id.document_list_progress_Bar).visibility)

        groups.getChildAt(1).performClick()
        // The intent captured from the group click becomes the list screen's intent, so the group
        // travels exactly as the click packed it.
        val list = launch(DocumentsListActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("Governance", list.title.toString())
        // Runs pending main-looper work before the nested section lists are read.
        ShadowLooper.idleMainLooper()
        val sections = list.findViewById<RecyclerView>(R.id.documents_list_item_recycler_view)
        assertEquals(listOf("Documents"), sections.texts(R.id.document_section_header_text_view))
        // Each section row holds its own RecyclerView of document rows.
        val rows = sections.getChildAt(0).findViewById<RecyclerView>(R.id.document_item_recycler_view)
        assertEquals(listOf("Community Bylaws", "Meeting Notes", "Site Map"), rows.texts(R.id.documentListItemName))

        rows.getChildAt(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(DocumentViewerActivity::class.java.name, opened.component!!.className)
        // The chosen item travels whole as a Serializable under DOCUMENT_ITEM; the first row has
        // id 202.
        assertEquals("202", (opened.getSerializableExtra("DOCUMENT_ITEM") as DocumentListItem).id)
    }

    @Test
    fun aGroupSplitsIntoFormsThenDocumentsAndAFormRowOpensTheForm() {
        // The group goes in as the DOCUMENT extra with its document ahead of its fillable form;
        // the screen must still list Forms first.
        val group = DocumentGroup().apply {
            name = "Mixed"
            documents = arrayOf(document("203", "meeting-notes.txt", "Meeting Notes", "txt", "n"),
                    document("201", "Membership Application", "Application title", "", "n", "fillable"))
        }
        val list = launch(DocumentsListActivity::class.java, Intent().putExtra("DOCUMENT", group))
        ShadowLooper.idleMainLooper()
        val sections = list.findViewById<RecyclerView>(R.id.documents_list_item_recycler_view)
        assertEquals(listOf("Forms", "Documents"), sections.texts(R.id.document_section_header_text_view))
        val forms = sections.getChildAt(0)
        // Only the Documents section shows its footer; the Forms section hides it.
        assertEquals(View.GONE, forms.findViewById<View>(R.id.document_section_footer_text_view).visibility)
        assertEquals(View.VISIBLE, sections.getChildAt(1).findViewById<View>(R.id.document_section_footer_text_view).visibility)
        val formRow = forms.findViewById<RecyclerView>(R.id.document_item_recycler_view).getChildAt(0)
        // a form row shows its name, a document row its title
        assertEquals("Membership Application", formRow.findViewById<TextView>(R.id.documentListItemName).text.toString())
        // A fillable row opens the form screen, passing the item under FORM_ITEM instead of
        // DOCUMENT_ITEM.
        formRow.performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(DynamicFormActivity::class.java.name, opened.component!!.className)
        assertEquals("201", (opened.getSerializableExtra("FORM_ITEM") as DocumentListItem).id)

        // the row that had no footer, reused for the Documents section, shows its footer
        val adapter = sections.adapter as ca.pridedor.android.ngoe.adapters.DocumentSectionViewAdapter
        // Rebinding the Forms holder at position 1 checks that each bind sets the footer both
        // ways. A recycled holder that had it GONE must turn it back on.
        adapter.bindViewHolder(sections.getChildViewHolder(forms) as template.adapters.DocumentSectionViewAdapterTemplate.SectionViewHolder, 1)
        assertEquals(View.VISIBLE, forms.findViewById<View>(R.id.document_section_footer_text_view).visibility)
    }

    @Test
    fun noGroupsShowsThePlaceholderRow() {
        // the seed's groups emptied for this test; reset() brings them back
        val seed = TestSupport.backend.data()
        // Replacing the array in data() makes the next doclist answer hold no groups.
        seed.add("documentGroups", JsonArray())
        val main = launch(DocumentsMain::class.java)
        val groups = main.findViewById<RecyclerView>(R.id.documents_group_recycler_view)
        // With no groups, the adapter shows a single placeholder row that is a bare TextView.
        TestSupport.waitUntil { groups.childCount == 1 }
        assertEquals(context.getString(R.string.documents_no_documents), (groups.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun viewerShowsPdfTextAndImageAndRefusesAnUnknownId() {
        // by id, as a notification opens it
        val pdf = launch(DocumentViewerActivity::class.java, Intent().putExtra("NotificationId", "202"))
        val pdfView = pdf.findViewById<TextView>(R.id.pdfView)
        TestSupport.waitUntil { pdfView.text.isNotEmpty() }
        assertEquals("Community Bylaws", pdf.title.toString())
        // The pdf line shows the file name and page count, and the download is kept in filesDir
        // under the document's name.
        assertEquals("bylaws.pdf, 1 page(s)", pdfView.text.toString())
        assertTrue(File(pdf.filesDir, "bylaws.pdf").exists())
        assertEquals(View.GONE, pdf.findViewById<View>(R.id.viewerTextScroll).visibility)
        // This item takes an approval response, so its card shows, and the button passes the item
        // on under APPROVAL_DOCUMENT.
        assertEquals(View.VISIBLE, pdf.findViewById<View>(R.id.approvalBtnCard).visibility)
        pdf.findViewById<View>(R.id.approvalResponseBtn).performClick()
        val approval = shadowOf(pdf).nextStartedActivity
        assertEquals(DocumentApprovalActivity::class.java.name, approval.component!!.className)
        assertEquals("202", (approval.getSerializableExtra("APPROVAL_DOCUMENT") as DocumentListItem).id)

        // from a list row
        val txt = launch(DocumentViewerActivity::class.java,
                Intent().putExtra("DOCUMENT_ITEM", document("203", "meeting-notes.txt", "Meeting Notes", "txt", "n")))
        val text = txt.findViewById<TextView>(R.id.viewerTextView)
        TestSupport.waitUntil { text.text.isNotEmpty() }
        assertTrue(text.text.toString().contains("Council met on May 3"))
        assertEquals(View.VISIBLE, txt.findViewById<View>(R.id.viewerTextScroll).visibility)
        assertEquals(View.GONE, txt.findViewById<View>(R.id.pdfView).visibility)
        assertEquals(View.GONE, txt.findViewById<View>(R.id.approvalBtnCard).visibility)

        val png = launch(DocumentViewerActivity::class.java,
                Intent().putExtra("DOCUMENT_ITEM", document("204", "site-map.png", "Site Map", "png", "n")))
        val image = png.findViewById<ImageView>(R.id.documentViewImage)
        // The image is decoded off the main thread, so the test waits for a drawable.
        TestSupport.waitUntil { image.drawable != null }
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(View.GONE, png.findViewById<View>(R.id.pdfView).visibility)

        // An id the backend does not know yields the content-removed alert; its OK button finishes
        // the viewer.
        val unknown = launch(DocumentViewerActivity::class.java, Intent().putExtra("NotificationId", "999"))
        TestSupport.waitUntil { latestAlert() != null }
        assertEquals(context.getString(R.string.content_removed_message),
                latestAlert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(unknown.isFinishing)
    }

    @Test
    fun approvalNeedsAnAnswerAndASignatureThenSendsTheResponse() {
        val screen = launch(DocumentApprovalActivity::class.java, Intent().putExtra("APPROVAL_DOCUMENT",
                document("202", "bylaws.pdf", "Community Bylaws", "pdf", "y")))
        val submit = screen.findViewById<View>(R.id.submit_button)
        // Submitting with no answer chosen only toasts.
        submit.performClick()
        assertEquals(context.getString(R.string.document_approval_response_needed), ShadowToast.getTextOfLatestToast())
        // No then Yes leaves Yes as the answer; it still cannot be sent without a signature, and
        // nothing reaches acceptsignature.php.
        screen.findViewById<View>(R.id.noApprovalButton).performClick()
        screen.findViewById<View>(R.id.yesApprovalButton).performClick()
        submit.performClick()
        assertEquals(context.getString(R.string.document_approval_signature_needed), ShadowToast.getTextOfLatestToast())
        assertTrue(TestSupport.backend.posted("acceptsignature.php").isEmpty())

        sign(screen)
        screen.findViewById<EditText>(R.id.approval_comments_edit_text).setText("Read and agreed")
        submit.performClick()
        TestSupport.waitUntil { latestAlert() != null }
        val sent = TestSupport.backend.posted("acceptsignature.php").single()
        // Every field of the one response sent; the third argument to assertEquals names the key
        // that failed.
        mapOf("nationid" to "1", "responseEmail" to "council@backend.example", "docname" to "bylaws.pdf", "docid" to "202",
                "title" to "Community Bylaws", "response" to "Yes", "notes" to "Read and agreed").forEach { (key, value) ->
            assertEquals(key, value, sent.get(key).asString)
        }
        // The signature travels as Base64 text. The MIME decoder also accepts line breaks. A PNG
        // file starts with one lead byte followed by the letters PNG.
        val png = java.util.Base64.getMimeDecoder().decode(sent.get("signature").asString)
        assertEquals("PNG", String(png, 1, 3))
        // OK on the confirmation finishes the screen.
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun approvalCancelledWhileSendingShowsNoDialog() {
        val screen = launch(DocumentApprovalActivity::class.java, Intent().putExtra("APPROVAL_DOCUMENT",
                document("202", "bylaws.pdf", "Community Bylaws", "pdf", "y")))
        screen.findViewById<View>(R.id.yesApprovalButton).performClick()
        sign(screen)
        // the server answers only once the user has cancelled
        synchronized(TestSupport.backend) {
            // Both clicks happen while the backend's monitor is held, so the send is still
            // unanswered when cancel finishes the screen.
            screen.findViewById<View>(R.id.submit_button).performClick()
            screen.findViewById<View>(R.id.cancel_button).performClick()
        }
        // Once the late answer has arrived, exactly one body was sent, and a screen already
        // finishing must show no alert for it.
        TestSupport.waitForAnswers()
        assertEquals(1, TestSupport.backend.posted("acceptsignature.php").size)
        assertTrue(screen.isFinishing)
        assertNull(latestAlert())
    }

    @Test
    fun aRefusedFetchHidesTheApprovalAndABrokenDownloadIsNotKept() {
        // by id, and the server answers with an error status: there is no document to respond to
        TestSupport.backend.failNext("sdocitem.php", 500)
        // failNext makes only the next sdocitem.php request answer 500. The viewer then toasts and
        // keeps the approval card hidden, since there is no document to respond to.
        val refused = launch(DocumentViewerActivity::class.java, Intent().putExtra("NotificationId", "202"))
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.document_viewer_issue_getting_document) }
        assertEquals(View.GONE, refused.findViewById<View>(R.id.approvalBtnCard).visibility)

        // the connection breaks off after a few bytes of the first download; the next one is whole
        val broken = object : InputStream() {
            // Counts bytes served: the first eight reads give '%', then read() throws as a dropped
            // connection would.
            var sent = 0
            override fun read() = if (sent++ < 8) '%'.code else throw IOException("connection reset")
        }
        // Inside the lock the viewer's own download cannot be answered yet, so the broken body is
        // written first. It must return false and leave no partial file. The whole download that
        // follows fills the view.
        val pdf = synchronized(TestSupport.backend) {
            launch(DocumentViewerActivity::class.java,
                    Intent().putExtra("DOCUMENT_ITEM", document("202", "bylaws.pdf", "Community Bylaws", "pdf", "y"))).also {
                // Null content type and length -1 mean unknown; only the broken source matters.
                assertFalse(it.writeResponseBodyToDisk(ResponseBody.create(null, -1, Okio.buffer(Okio.source(broken)))))
            }
        }
        assertFalse(File(pdf.filesDir, "bylaws.pdf").exists())
        val pdfView = pdf.findViewById<TextView>(R.id.pdfView)
        TestSupport.waitUntil { pdfView.text.isNotEmpty() }
        assertEquals("bylaws.pdf, 1 page(s)", pdfView.text.toString())
    }
}
