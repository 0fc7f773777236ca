/*
 * Shows one document from the server, whether PDF, plain text or image, in a base viewer activity.
 * onCreate chooses the source from the launch intent. A full document item is rendered at once,
 * while a bare id is first resolved through retrieveNotiDocumentItem. Both paths end in
 * downloadPDFtoDevice, whose callback hands the response body to writeResponseBodyToDisk, which
 * picks the viewer by extension, caches PDF and image files under filesDir and keeps text only in
 * memory. One blocking progress dialog, created in setupDialog before the first request, lasts
 * through both network calls and is dismissed by whichever callback ends the chain.
 */
package template.viewControllers

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.viewControllers.DocumentApprovalActivity
import ca.pridedor.android.ngoe.viewControllers.MainDashboard

import com.github.barteksc.pdfviewer.PDFView
import com.ortiz.touchview.TouchImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.DocumentListItem

abstract class DocumentViewerActivityTemplate : AppCompatActivity() {
    /**
     *
     * When opening from the main documents list view, the list gets the data associated with the
     * document already. Then we get the selected document from the list, and we pass the whole document
     * object to the viewer, rather than just the ID. We have the whole object immediately available.
     *
     * When opened from a notification, we only get the Document ID. Then we need to go back to
     * the server to retrieve the full object.
     *
     * Downloaded pdf and image files are cached on the device; if the file already exists, it is
     * rendered as is instead of being written again. A download that breaks off leaves no file.
     *
     */


    companion object {
        /**
         * Used only for the debug log written when the single-document request fails.
         */
        private const val TAG = "DocumentViewer"
        /**
         * DOCUMENT_ITEM carries a serialized DocumentListItem into this screen, and
         * APPROVAL_DOCUMENT is the key under which the current item is passed on to
         * DocumentApprovalActivity.
         */
        private const val DOCUMENT_ITEM = "DOCUMENT_ITEM"
        private const val APPROVAL_DOCUMENT = "APPROVAL_DOCUMENT"

        /**
         * Both extras hold a plain document id string. If both are present, NOTI_EXTRA_ID is
         * checked first, and only it changes what the back button does.
         */
        private const val NOTI_EXTRA_ID = "NotificationId"
        private const val FEAT_ID_KEY = "NotiEventID"
    }

    /**
     * cDocument is the document being shown, and cDocID copies its id through a non-null
     * assertion, so an item without an id throws there. Both stay unset until the item arrives
     * from the intent or from the server.
     */
    private lateinit var cDocument: DocumentListItem
    private lateinit var cDocID: String

    /**
     * Only one of these viewers is made visible by writeResponseBodyToDisk, which hides the
     * others; the scroll view follows the text viewer.
     */
    private lateinit var imageDocument: TouchImageView
    /**
     * Created in setupDialog, and showpDialog and hidepDialog assume it exists, so setupDialog has
     * to run before either of them.
     */
    private lateinit var pDialog: ProgressDialog
    private lateinit var pdfViewer: PDFView
    private lateinit var textViewer: TextView
    private  lateinit var textViewerScroll: ScrollView
    /**
     * Assigned only in retrieveNotiDocumentItem, where it supplies the current user id and user
     * type.
     */
    private lateinit var session: SessionManager


    // ***** INITIAL CALLS ***** \\


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_viewer)

        // Views must be bound before any launch branch below, because the download callback
        // toggles their visibility.
        initViewSetup()

        // The listener reads cDocument when clicked, not when registered, so it sends whichever
        // document has been loaded by then.
        findViewById<Button>(R.id.approvalResponseBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val approvalIntent = Intent(this@DocumentViewerActivityTemplate, DocumentApprovalActivity::class.java)
                approvalIntent.putExtra(APPROVAL_DOCUMENT, cDocument)
                startActivity(approvalIntent)
            }
        })

        // This activity can be launched with a notification id (NOTI_EXTRA_ID), a feature id
        // (FEAT_ID_KEY), or a full document item (DOCUMENT_ITEM)
        if (intent.hasExtra(NOTI_EXTRA_ID)) {
            // The notification id and the feature id take the same path. The dialog shown here
            // stays up through the lookup and the follow-up download.
            val documentID = intent.getStringExtra(NOTI_EXTRA_ID) as String
            setupDialog()
            retrieveNotiDocumentItem(documentID)
        } else if (intent.hasExtra(FEAT_ID_KEY)) {
            val documentID = intent.getStringExtra(FEAT_ID_KEY) as String
            setupDialog()
            retrieveNotiDocumentItem(documentID)
        } else {
            // A list launch already has the full item, so no lookup is needed and the download
            // starts right away.
            cDocument = intent.getSerializableExtra(DOCUMENT_ITEM) as DocumentListItem
            cDocID = cDocument.id!!
            // An approval value of exactly "n" hides the response button; any other value, null
            // included, leaves it visible.
            if (cDocument.approval == "n") {
                findViewById<CardView>(R.id.approvalBtnCard).visibility = View.GONE
            }
            title = cDocument.title
            setupDialog()
            downloadPDFtoDevice(cDocID)
        }
    }

    /**
     * Binds the toolbar from the included layout and starts with every viewer invisible, so
     * nothing shows until a document is rendered.
     */
    fun initViewSetup() {
        val include : View = findViewById(R.id.documentsViewerListToolbar)
        setSupportActionBar(include.findViewById(R.id.toolbar))

        imageDocument = findViewById(R.id.documentViewImage)
        pdfViewer = findViewById(R.id.pdfView)
        textViewer = findViewById(R.id.viewerTextView)
        textViewerScroll = findViewById(R.id.viewerTextScroll)

        imageDocument.visibility = View.INVISIBLE
        pdfViewer.visibility = View.INVISIBLE
        textViewer.visibility = View.INVISIBLE
        textViewerScroll.visibility = View.INVISIBLE
    }

    fun setupDialog() {
        // Indeterminate and not cancelable, so the user can't close it; it stays until a network
        // callback calls hidepDialog.
        pDialog = ProgressDialog(this, R.style.Theme_AppCompat_DayNight_Dialog)
        pDialog.isIndeterminate = true
        pDialog.setMessage(getString(R.string.document_viewer_downloading_document))
        pDialog.setCancelable(false)

        showpDialog()
    }



    // ***** DIALOG ***** \\

    fun showpDialog() {
        // Guarded by isShowing, so a second show or dismiss call has no effect.
        if (!pDialog.isShowing)
            pDialog.show()
    }

    fun hidepDialog() {
        if (pDialog.isShowing)
            pDialog.dismiss()
    }


    // ***** DOWNLOAD AND RENDER FUNCTIONS ***** \\

    fun downloadPDFtoDevice(documentId: String) {
        // The request fetches any document type despite the method's name, and the type is decided
        // later in writeResponseBodyToDisk. Nation id and api id come from string resources.
        val apiService = ApiClient.client.create(APIService::class.java)
        val nationID : String = resources.getString(R.string.nation_id)
        val apiID : String = resources.getString(R.string.api_id)
        val call : Call<ResponseBody> = apiService.retrievePDF(documentId, nationID, apiID)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                // An error status is reported as a server problem, and a successful answer without
                // a body as an unavailable document. Every outcome here dismisses the progress
                // dialog.
                if (response != null && (response.body() != null || !response.isSuccessful)) {
                    if (response.isSuccessful) {
                        // Rendering happens inside the write, so true means the document is on
                        // screen. False means the copy or the path check threw.
                        if (writeResponseBodyToDisk(response.body()!!)) {
                            hidepDialog()
                        } else {
                            hidepDialog()
                            Toast.makeText(applicationContext, R.string.document_viewer_issue_getting_document, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        hidepDialog()
                        Toast.makeText(applicationContext, R.string.could_not_contact_server, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    hidepDialog()
                    Toast.makeText(applicationContext, R.string.document_viewer_document_unavailable, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                if (t != null) {
                    // The throwable's own message is shown to the user unchanged.
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_SHORT).show()
                    hidepDialog()
                }
            }
        })
    }

    /**
     * The extension is compared exactly, so "pdf" and "txt" get their own viewers, while "PDF" in
     * upper case, like any other value, falls through to the image branch.
     */
    fun writeResponseBodyToDisk(body: ResponseBody): Boolean {

        // For PDF documents
        if (cDocument.ext == "pdf") {
            imageDocument.visibility = View.GONE
            textViewer.visibility = View.GONE
            textViewerScroll.visibility = View.GONE
            pdfViewer.visibility = View.VISIBLE
            try {
                // The file is named after the document's name field, so two documents sharing a
                // name share one cached file.
                val filePath = filesDir.toString() + File.separator + cDocument.name
                // Throws IOException for a name that resolves outside filesDir, and the outer
                // catch turns that into false before the body is read.
                val pdfFile = documentFileInFilesDir(filePath)
                // Here, we check if the document already exists. If it does, then just render it.
                // If not, then download it, and then render it.
                if (!pdfFile.exists()) {
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    try {
                        // Copies in 4096-byte chunks. read returns -1 at end of stream and
                        // otherwise the count to write, so a 10000-byte file is written as 4096,
                        // 4096 and 1808 bytes.
                        val buffer = ByteArray(4096)
                        inputStream = body.byteStream()
                        outputStream = FileOutputStream(pdfFile)

                        while (true) {
                            val read = inputStream!!.read(buffer)
                            if (read == -1) {
                                break
                            } else {
                                outputStream!!.write(buffer, 0, read)
                            }
                        }
                        outputStream!!.flush()
                        // The viewer loads only after the flush, so it reads the complete file.
                        pdfViewer.fromFile(pdfFile).load()
                        return true
                    } catch (e: IOException) {
                        // Removes the partial file, which would otherwise pass the exists check
                        // next time and be rendered truncated.
                        pdfFile.delete()
                        return false
                    } finally {
                        // Both streams are closed whether the copy succeeded or not, and the ?.
                        // calls cover a failure that happens before a stream was opened.
                        inputStream?.close()
                        outputStream?.close()
                    }
                } else {
                    pdfViewer.fromFile(pdfFile).load()
                    return true
                }
            } catch (e: IOException) {
                return false
            }
        // For viewing text, render on screen, don't download. Just letting it get written to memory. didn't need to save anyway
        } else if (cDocument.ext == "txt") {
            pdfViewer.visibility = View.GONE
            imageDocument.visibility = View.GONE
            textViewer.visibility = View.VISIBLE
            textViewerScroll.visibility = View.VISIBLE

            try {
                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null
                try {
                    val buffer = ByteArray(4096)

                    // Text is collected in memory and never written under filesDir, so a text
                    // document is fetched and decoded again on every view.
                    inputStream = body.byteStream()
                    outputStream = ByteArrayOutputStream()

                    while (true) {
                        val read = inputStream!!.read(buffer)

                        if (read == -1) {
                            break
                        } else {
                            outputStream!!.write(buffer, 0, read)
                        }
                    }

                    // ByteArrayOutputStream.toString decodes the collected bytes with the
                    // platform's default charset.
                    textViewer.text = outputStream!!.toString()
                    outputStream!!.flush()
                    return true;
                } catch (e: IOException) {
                    return false;
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (e: IOException) {
                return false;
            }
        //For image documents. For now we're assuming it's either pdf, txt, or image.
        } else {
            // Any extension other than "pdf" or "txt", including none, is treated as an image.
            pdfViewer.visibility = View.GONE
            textViewer.visibility = View.GONE
            textViewerScroll.visibility = View.GONE
            imageDocument.visibility = View.VISIBLE

            try {
                val filePath = filesDir.toString() + File.separator + cDocument.name
                val imageFile = documentFileInFilesDir(filePath)
                // Here, we check if the document already exists. If it does, then just render it.
                // If not, then download it, and then render it.
                if (!imageFile.exists()) {
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    try {
                        val buffer = ByteArray(4096)
                        inputStream = body.byteStream()
                        outputStream = FileOutputStream(imageFile)

                        while (true) {
                            val read = inputStream!!.read(buffer)
                            if (read == -1) {
                                break
                            } else {
                                outputStream!!.write(buffer, 0, read)
                            }
                        }
                        outputStream!!.flush()
                        // The bitmap is decoded from the saved file, so what is shown is exactly
                        // what was cached.
                        val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                        imageDocument.setImageBitmap(bitmap)
                        return true
                    } catch (e: IOException) {
                        imageFile.delete()
                        return false
                    } finally {
                        inputStream?.close()
                        outputStream?.close()
                    }
                } else {
                    val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                    imageDocument.setImageBitmap(bitmap)
                    return true
                }
            } catch (e: IOException) {
                return false
            }
        }
    }


    /**
     * Resolves the path canonically, folding ".." segments and symbolic links, and rejects
     * anything not strictly inside filesDir. With filesDir at /data/app/files, the name "../x.pdf"
     * resolves to /data/app/x.pdf and throws. The separator is added to the prefix so that a
     * sibling such as /data/app/files2/x.pdf is not taken as being inside /data/app/files.
     */
    private fun documentFileInFilesDir(filePath: String): File {
        val baseDir = filesDir.canonicalFile
        val file = File(filePath).canonicalFile
        if (!file.path.startsWith(baseDir.path + File.separator)) {
            throw IOException("Document path is outside the files directory")
        }
        return file
    }


    // ***** DATA OPERATIONS ***** \\

    fun retrieveNotiDocumentItem(documentID: String) {
        // currentUserID is asserted non-null here, so this lookup needs a stored session user.
        session  = SessionManager(applicationContext)
        val userID = session.currentUserID!!
        val nationID = resources.getString(R.string.nation_id)
        val apiService = ApiClient.client.create(APIService::class.java)

        val call : Call<ArrayList<DocumentListItem>>
        // Guests get their own endpoint, and any other userType uses the regular one.
        if (session.userType == "guest") {
            call = apiService.retrieveSingleGuestDocument(nationID, documentID, userID)
        } else {
            call = apiService.retrieveSingleDocument(nationID, documentID, userID)
        }

        call.enqueue(object: Callback<ArrayList<DocumentListItem>> {
            override fun onResponse(call: Call<ArrayList<DocumentListItem>>?, response: Response<ArrayList<DocumentListItem>>?) {
                if (response!!.isSuccessful) {
                    if (!response.body().isNullOrEmpty()) {
                        // Only the first item of the returned list is used; any further items are
                        // ignored.
                        cDocument = response.body()!!.first()
                        cDocID = cDocument.id!!
                        title = cDocument.title!!

                        if (cDocument.approval == "n") {
                            findViewById<CardView>(R.id.approvalBtnCard).visibility = View.GONE
                        }

                        // Chains straight into the download and leaves the progress dialog up for
                        // that callback to dismiss.
                        downloadPDFtoDevice(cDocID)
                    } else {
                        // An empty or null list ends in the alert, which closes this screen.
                        hidepDialog()
                        showErrorAlert()
                    }
                } else {
                    // Unlike the empty-list case, an error status keeps the screen open and shows
                    // a toast instead of the alert.
                    hidepDialog()
                    // Without the document there is nothing to respond to.
                    findViewById<CardView>(R.id.approvalBtnCard).visibility = View.GONE
                    Toast.makeText(this@DocumentViewerActivityTemplate, R.string.document_viewer_issue_getting_document, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ArrayList<DocumentListItem>>?, t: Throwable?) {
                if (t != null ) {
                    Log.d(TAG, "onFailure error: ${t.message}")
                }
                // A network failure gets the same closing alert as an empty result.
                hidepDialog()
                showErrorAlert()
            }
        })
    }

    fun showErrorAlert() {
        // Alert for user, then pops from the stack once OK is clicked
        val contentRemovedAlert = AlertDialog.Builder(this)
        contentRemovedAlert.setTitle(R.string.content_removed_title)
        contentRemovedAlert.setMessage(R.string.content_removed_message)
        // Any way the alert closes, whether by OK, the back key or a tap outside, reaches this
        // dismiss listener, so the screen finishes in every case.
        contentRemovedAlert.setOnDismissListener { finish() }
        contentRemovedAlert.setPositiveButton(R.string.OK, { _, _ ->
            finish()
        })
        val dialog = contentRemovedAlert.create()
        dialog.show()
    }


    override fun onBackPressed() {
        // Only launches with NOTI_EXTRA_ID go back to MainDashboard, with CLEAR_TOP removing the
        // activities above it, and finish this screen once. FEAT_ID_KEY and list launches just go
        // back.
        if (intent.hasExtra(NOTI_EXTRA_ID)) {
            val mainDashboard =  Intent(this, MainDashboard::class.java)
            mainDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mainDashboard)
            finish()
            return
        }
        super.onBackPressed()

    }


}
