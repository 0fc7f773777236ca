/*
 * Shows an approval screen for one document passed in the intent: the user picks yes or no, signs
 * on a paint view, may add notes, then submits. `onCreate` reads the document, sets up the
 * signature view and wires the buttons. The two toggle buttons fill the shared `response` field,
 * which `submitResponse` checks before it builds `responseHash`. `submitResponse` gets the
 * signature as Base64 PNG text through `convertSignatureToBase64` and `getBitmapFromView`, then
 * hands the JSON to `sendSignatureResponse`. That method posts it with Retrofit and, on a 2xx
 * reply, opens the success dialog, whose OK button closes the screen.
 */
package template.viewControllers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import ca.pridedor.android.ngoe.R
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import template.api.APIService
import template.api.ApiClient
import template.customViews.PaintViewTemplate
import template.models.DocumentListItem

abstract class DocumentApprovalActivityTemplate : AppCompatActivity() {
    /**
     * Set up in onCreate with the display metrics; hasSignature gates submission, and the same
     * view is later drawn into the bitmap that gets encoded.
     */
    private lateinit var signatureView: PaintViewTemplate
    /**
     * Created once per screen and refilled on each submit; every key is added on every path, so a
     * retry after a failure overwrites the earlier values instead of adding new ones.
     */
    private lateinit var responseHash: JsonObject
    private lateinit var approvalDocument: DocumentListItem
    /**
     * Stays null until one of the two choice buttons is tapped; the last tap wins, leaving either
     * "Yes" or "No".
     */
    private var response: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_approval)
        // The cast throws if the extra is absent or of another type, so the caller must put a
        // DocumentListItem under APPROVAL_DOCUMENT.
        approvalDocument = intent.getSerializableExtra(APPROVAL_DOCUMENT) as DocumentListItem
        responseHash = JsonObject()


        /*
         *   Settings
         */
        signatureView = findViewById(R.id.signature_paint_view)
        // The current display's metrics are read and passed to the paint view's init.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        signatureView.init(metrics)

        /*
         *   Buttons
         */
        findViewById<LinearLayout>(R.id.yesApprovalButton)
            .setOnClickListener{view ->
                view.background = ContextCompat.getDrawable(this,R.color.approvalYesButton)
                // Tapping one choice highlights it and greys the other, so only one of the pair
                // looks selected at a time.
                findViewById<LinearLayout>(R.id.noApprovalButton).background = ContextCompat.getDrawable(this,R.color.approvalBtnDisabled)
                response = "Yes"
            }
        findViewById<LinearLayout>(R.id.noApprovalButton)
            .setOnClickListener { view ->
                view.background = ContextCompat.getDrawable(this,R.color.approvalNoButton)
                findViewById<LinearLayout>(R.id.yesApprovalButton).background = ContextCompat.getDrawable(this,R.color.approvalBtnDisabled)
                response = "No"
            }

        // Cancel closes the screen without sending anything.
        findViewById<Button>(R.id.cancel_button)
            .setOnClickListener { finish() }

        findViewById<Button>(R.id.submit_button)
            .setOnClickListener { submitResponse() }

    }

    open fun submitResponse(){
        // A choice is checked first, then the signature, so at most one prompt is shown per tap.
        if (response.isNullOrBlank()) {
            Toast.makeText(applicationContext, R.string.document_approval_response_needed, Toast.LENGTH_SHORT).show()
            return
        }
        if (!signatureView.hasSignature()) {
            Toast.makeText(applicationContext, R.string.document_approval_signature_needed, Toast.LENGTH_SHORT).show()
            return
        }

        responseHash.addProperty("nationid", getString(R.string.nation_id))

        // Each document field falls back to a placeholder so every key is always sent; for
        // example, a document with a blank name and id posts docname "No Name Provided" and docid
        // "-1".
        if (!approvalDocument.email.isNullOrBlank()) {
            responseHash.addProperty("responseEmail", approvalDocument.email)
        } else {
            responseHash.addProperty("responseEmail", "")
        }
        if (!approvalDocument.name.isNullOrBlank()) {
            responseHash.addProperty("docname", approvalDocument.name)
        } else {
            responseHash.addProperty("docname", "No Name Provided")
        }
        if (!approvalDocument.id.isNullOrBlank()) {
            responseHash.addProperty("docid", approvalDocument.id)
        } else {
            responseHash.addProperty("docid", "-1")
        }
        if (!approvalDocument.title.isNullOrBlank()) {
            responseHash.addProperty("title", approvalDocument.title)
        } else {
            responseHash.addProperty("title", "No Title Provided")
        }
        responseHash.addProperty("response", response)

        val approvalCommentsTextField = findViewById<EditText>(R.id.approval_comments_edit_text)
        // Empty or whitespace-only notes are sent as "No Notes".
        if (approvalCommentsTextField.text.isNullOrBlank()) {
            responseHash.addProperty("notes", "No Notes")
        } else {
            responseHash.addProperty("notes", approvalCommentsTextField.text.toString())
        }

        // The signature is encoded at submit time, so it matches what is drawn at that moment.
        val signature = convertSignatureToBase64()
        responseHash.addProperty("signature", signature)

        sendSignatureResponse(responseHash)
    }

    /**
     * Base64 encodes the Signature as a string
     *
     * @return String formatted in base64
     */
    open fun convertSignatureToBase64(): String {
        val bitmap = getBitmapFromView(signatureView)
        // Halves both sides with filtering; for example, a 1080x600 view becomes a 540x300 image,
        // which cuts the payload to about a quarter of the pixels.
        val smaller = Bitmap.createScaledBitmap(bitmap,
                (bitmap.width * 0.5).toInt(),
                (bitmap.height * 0.5).toInt(),
                true)

        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        smaller.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

        // Base64.DEFAULT wraps the text with line breaks, and that text goes straight into the
        // "signature" property.
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Returns a bitmap from a View
     *
     * @param view View to convert to Bitmap
     * @return Bitmap from view
     */
    open fun getBitmapFromView(view: View): Bitmap {
        // createBitmap rejects a zero width or height, so the view must already be laid out when
        // this runs.
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        // The background goes down first so the view's drawing lands on top; without a background,
        // a white fill keeps the image from being transparent.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return returnedBitmap
    }

    open fun sendSignatureResponse(jsonObject: JsonObject) {
        val apiService = ApiClient.client.create(APIService::class.java)
        val call = apiService.postSignature(jsonObject)
        // Submit stays disabled while the response is on its way, so a second tap sends nothing.
        val submitButton = findViewById<Button>(R.id.submit_button)
        submitButton.isEnabled = false
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                // Submit is enabled again so the user can retry after a network or conversion
                // failure.
                submitButton.isEnabled = true
                if (t != null) {
                    Toast.makeText(applicationContext, getString(R.string.error_template, t.message), Toast.LENGTH_SHORT).show()
                }
            }
            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                // A null response throws instead of being treated as a failure.
                if (response == null) {throw NullPointerException() }
                // Nothing is shown once the user has left the screen. The dialog opens only on a
                // 2xx response. Other status codes are shown, and the screen stays open.
                if (isFinishing) return
                if (response.isSuccessful) {
                    showSuccessAlert()
                } else {
                    submitButton.isEnabled = true
                    Toast.makeText(applicationContext, getString(R.string.error_template, response.message()), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
    /**
     * The dialog's only button finishes the activity; on this success path the submit button is
     * left disabled.
     */
    open fun showSuccessAlert() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle(R.string.document_approval_submitted_title)
        alert.setMessage(R.string.document_approval_submitted_message)
        alert.setPositiveButton(R.string.OK) { _,_ ->finish()}
        val alertDialog = alert.create()
        alertDialog.show()
    }
    companion object {
        private const val APPROVAL_DOCUMENT = "APPROVAL_DOCUMENT"
    }
}
