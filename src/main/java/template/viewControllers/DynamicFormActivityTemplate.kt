/*
 * Loads one form definition from a remote API by id, turns its sections and inputs into rows of a
 * form library's recycler view, and posts the user's answers back as a flat JSON object. The id
 * comes from the launching intent in onCreate. A blocking progress dialog stays up until
 * retrieveForm either hands the first returned form to setupForm or shows an error alert that
 * closes the screen. While rows are built, each input appends a key to tags, and submitForm later
 * pairs those keys with the non-header row values by index. Submitting needs cForm and
 * formBuilder, which are only set once the form has loaded.
 */
package template.viewControllers

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.text.HtmlCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.viewControllers.MainDashboard

import com.google.gson.JsonObject
import com.seldato.kformmaster.helper.DateBuilder
import com.seldato.kformmaster.helper.DateTimeBuilder
import com.seldato.kformmaster.helper.DropDownBuilder
import com.seldato.kformmaster.helper.FormBuildHelper
import com.seldato.kformmaster.helper.HeaderBuilder
import com.seldato.kformmaster.helper.MultiCheckBoxBuilder
import com.seldato.kformmaster.helper.MultiLineEditTextBuilder
import com.seldato.kformmaster.helper.NumberEditTextBuilder
import com.seldato.kformmaster.helper.SingleLineEditTextBuilder
import com.seldato.kformmaster.helper.TimeBuilder
import com.seldato.kformmaster.model.BaseFormElement
import com.seldato.kformmaster.model.FormHeader

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.models.DocumentListItem
import template.models.DynamicForm
import template.models.DynamicInput
import template.models.DynamicSection
import template.models.ListItem

/**
 * Base screen for dynamic forms; every step is open, so subclasses can replace loading, building
 * or submitting separately.
 */
abstract class DynamicFormActivityTemplate : AppCompatActivity() {

    /**
     * Intent extra keys; the first and third both carry a form id, the second a serialized
     * document.
     */
    companion object {
        private const val NOTI_EXTRA_ID = "NotificationId"
        private const val FORM_ITEM = "FORM_ITEM"
        private const val FEAT_ID_KEY = "NotiEventID"
    }

    /**
     * Headers and input rows in display order; filled by buildSection and handed to formBuilder
     * once, in setupForm.
     */
    private val elements: MutableList<BaseFormElement<*>> = ArrayList()
    private lateinit var formBuilder: FormBuildHelper
    /**
     * One response key per input row, in the same order as the rows; headers get no key.
     */
    private val tags = ArrayList<String>()
    /**
     * Running counter passed to most builders and incremented once per input built.
     */
    private var position: Int = 0
    private lateinit var pDialog: ProgressDialog
    private lateinit var responseHash: JsonObject
    private lateinit var cForm: DynamicForm
    private lateinit var notiFormId: String
    private lateinit var cDocument: DocumentListItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_form)

        // Precedence is NotificationId, then NotiEventID, then the serialized document; cDocument
        // is only assigned in the last branch, so reading it after a notification launch throws.
        if (intent.hasExtra(NOTI_EXTRA_ID)) {
            notiFormId = intent.getStringExtra(NOTI_EXTRA_ID) as String
        } else if (intent.hasExtra(FEAT_ID_KEY)) {
            notiFormId = intent.getStringExtra(FEAT_ID_KEY) as String
        } else {
            cDocument = intent.getSerializableExtra(FORM_ITEM) as DocumentListItem
            // A document with a null id throws here before anything is shown.
            notiFormId = cDocument.id!!

        }

        val toolbar = findViewById<View>(R.id.dynamicFormToolbar).findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Must run before retrieveForm, because both response paths call hidepDialog, which reads
        // the lateinit pDialog.
        setupDialog()

        retrieveForm(notiFormId)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.dynamic_form_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the submit item is handled here; everything else falls through to the default
        // handling.
        return when (item!!.itemId) {
            R.id.form_submit_button -> {
                submitForm()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The dialog is shown at once and cannot be cancelled, so the user waits until setupForm or an
     * error path hides it.
     */
    open fun setupDialog() {
        pDialog = ProgressDialog(this, com.stripe.android.R.style.Theme_AppCompat_DayNight_Dialog)
        pDialog.isIndeterminate = true
        pDialog.setMessage(getString(R.string.dynamic_form_retrieving_document))
        pDialog.setCancelable(false)
        showpDialog()
    }

    open fun showpDialog() {
        if (!pDialog.isShowing) pDialog.show()
    }

    open fun hidepDialog() {
        if (pDialog.isShowing) pDialog.dismiss()
    }

    /**
     * Sends nothing when the title is null or empty, and gives no feedback in that case.
     */
    open fun submitForm() {
        if (cForm.formtitle.isNullOrEmpty()) {
            return
        }

        var i = 0
        val elementValues = ArrayList<String?>()
        // Headers are skipped so values line up with tags: rows [header, A, B] give values [a, b],
        // paired with tags [tA, tB] as tA=a and tB=b.
        for (element: BaseFormElement<*> in formBuilder.elements) {
            if (element is FormHeader) continue
            elementValues.add(element.valueAsString)
        }

        // A fresh object is built on each submit, with three fixed keys followed by one property
        // per tag; adding a key that already exists replaces its earlier value.
        responseHash = JsonObject()
        responseHash.addProperty("responseEmail", cForm.responseemail)
        responseHash.addProperty("formName", cForm.formtitle)
        responseHash.addProperty("nationid", resources.getString(R.string.nation_id))
        tags.forEach {
            responseHash.addProperty(tags[i], elementValues[i])
            i++
        }

        submitFormResponse(responseHash)
    }

    open fun retrieveForm(formid: String) {

        val nationId = resources.getString(R.string.nation_id)
        val apiKey = resources.getString(R.string.api_id)

        // Retrofit call is enqueued, so both callbacks run after onCreate has returned.
        val client = ApiClient.client.create(APIService::class.java)
        client.retrieveForm(formid, nationId, apiKey).enqueue(object : Callback<ArrayList<DynamicForm>> {

            // A network failure ends the same way as an empty or failed response: title changed,
            // alert that closes the screen.
            override fun onFailure(call: Call<ArrayList<DynamicForm>>?, t: Throwable?) {
                hidepDialog()
                title = getString(R.string.content_removed_title)
                showErrorAlert()
            }

            override fun onResponse(call: Call<ArrayList<DynamicForm>>?, response: Response<ArrayList<DynamicForm>>?) {
                // An error status is treated like an empty list: the form can't be shown.
                val dynamicForm = if (response!!.isSuccessful) response.body() else null
                if (dynamicForm != null && !dynamicForm.isEmpty()) {
                    // Only the first form in the returned list is used; any others are ignored.
                    cForm = dynamicForm.first()
                    val htmlString = cForm.formtitle.orEmpty()
                    // set the title to the html content
                    title = HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    // setupForm hides the progress dialog once the rows are attached.
                    setupForm(cForm)
                } else {
                    hidepDialog()
                    title = getString(R.string.content_removed_title)
                    showErrorAlert()
                }
            }
        })
    }

    open fun showErrorAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.content_removed_title)
        builder.setMessage(R.string.content_removed_message)
        // Both the OK button and any other dismissal finish the activity, so the user cannot stay
        // on an empty form.
        builder.setOnDismissListener { finish() }
        builder.setPositiveButton(R.string.OK) { _, _ ->
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    open fun submitFormResponse(data: JsonObject) {

        val apiService = ApiClient.client.create(APIService::class.java)
        apiService.postFormResponse(data).enqueue(object : Callback<JsonObject> {

            // The user only sees a toast; the form stays filled in, so submitting again resends
            // everything.
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                if (t != null) Toast.makeText(applicationContext, getString(R.string.error_template, t.message), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                if (response!!.isSuccessful) {
                    // show completed alert if successful send.
                    showSuccessAlert()
                } else {
                    // the answers stay in the form, so the user can send them again.
                    Toast.makeText(applicationContext, getString(R.string.error_template, response.message()), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Unlike showErrorAlert, no dismiss listener is set, so only the OK button closes the screen.
     */
    open fun showSuccessAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.dynamic_form_form_submitted_title)
        builder.setMessage(R.string.dynamic_form_form_submitted_message)
        builder.setPositiveButton(R.string.OK) { _, _ ->
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    open fun setupForm(dynamicForm: DynamicForm) {
        // The helper is created here, so formBuilder is only usable after a successful load.
        formBuilder = FormBuildHelper(this)
        formBuilder.attachRecyclerView(this, findViewById(R.id.dynamic_form_recyclerView))

        // A form with no sections still gets an empty recycler view and the dialog is hidden.
        val dFormSections = dynamicForm.sections
        if (dFormSections != null) {
            for (section in dFormSections) {
                buildSection(section)
            }
        }
        formBuilder.addFormElements(elements)
        hidepDialog()
    }

    open fun buildSection(section: DynamicSection) {
        // Each section starts with a header row; a null section name throws.
        val header = HeaderBuilder(section.sectionName!!).build()
        elements.add(header)
        val secInputs = section.inputs
        if (secInputs != null) {
            for (input in secInputs) {
                var dynamicFormElement: BaseFormElement<*>
                // A null type throws; unknown types fall back to a single-line text field, and
                // yesNo reuses the drop-down built from the input's values.
                when (input.type!!) {
                    "textfield" -> { // string
                        dynamicFormElement = buildTextInput(input)
                    }
                    "largetextfield" -> { // long string
                        dynamicFormElement = buildLargeTextInput(input)
                    }
                    "singleSelect" -> { // single string
                        dynamicFormElement = buildSingleSelectRowInput(input)
                    }
                    "multiSelect" -> {
                        dynamicFormElement = buildMultiSelectRowInput(input)
                    }
                    "date" -> {
                        dynamicFormElement = buildDateRowInput(input)
                    }
                    "datetime" -> {
                        dynamicFormElement = buildDateTimeRowInput(input)
                    }
                    "time" -> {
                        dynamicFormElement = buildTimeRowInput(input)
                    }
                    "yesNo" -> {
                        dynamicFormElement = buildSingleSelectRowInput(input)
                    }
                    "numeric" -> {
                        dynamicFormElement = buildPhoneInput(input)
                    }
                    else -> dynamicFormElement = buildTextInput(input)
                }
                // Every input adds exactly one row, keeping rows and tags in step.
                elements.add(dynamicFormElement)
            }
        }
    }

    open fun buildTextInput(input: DynamicInput): BaseFormElement<*> {
        val cInput = SingleLineEditTextBuilder(position)
        cInput.title = input.nicename
        cInput.hint = input.placeholder
        // Key format is description, "-field-", order; description "Age" with order 3 gives
        // "Age-field-3". A null description or order throws.
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }

    open fun buildLargeTextInput(input: DynamicInput): BaseFormElement<*> {
        val cInput = MultiLineEditTextBuilder(position)
        cInput.title = input.nicename
        cInput.hint = input.placeholder
        // The multi-line field is capped at five visible lines.
        cInput.maxLines = 5
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }

    /**
     * Used for the numeric type; the field accepts digits only.
     */
    open fun buildPhoneInput(input: DynamicInput): BaseFormElement<*> {
        val cInput = NumberEditTextBuilder(position)
        cInput.title = input.nicename
        cInput.hint = input.placeholder
        cInput.numbersOnly = true
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }

    open fun buildDateRowInput(input: DynamicInput): BaseFormElement<*> {
        val cInput = DateBuilder(position)
        cInput.title = input.nicename
        // Date rows are pre-filled with the current moment, so an untouched row still submits
        // today's date.
        cInput.dateValue = Date()
        // Formats with the device's default locale, so month and AM/PM text follow the system
        // settings.
        cInput.dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }

    open fun buildTimeRowInput(input: DynamicInput): BaseFormElement<*> {
        val cInput = TimeBuilder(position)
        cInput.title = input.nicename
        cInput.dateValue = Date()
        // Twelve-hour clock with an AM/PM marker.
        cInput.dateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }

    open fun buildDateTimeRowInput(input: DynamicInput): BaseFormElement<*> {
        val cInput = DateTimeBuilder(position)
        cInput.title = input.nicename
        cInput.dateValue = Date()
        cInput.dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault())
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }

    open fun buildSingleSelectRowInput(input: DynamicInput): BaseFormElement<*> {
        // The builder id here is a constant 1, not the position counter, though position is still
        // advanced below.
        val cInput = DropDownBuilder(1)
        val choices = ArrayList<ListItem>()
        // Options are split only on a comma followed by a space, then trimmed: "Red, Green,Blue"
        // gives "Red" and "Green,Blue".
        val optionNames = input.values!!.split(", ").map { it.trim() }

        cInput.title = input.nicename
        cInput.dialogTitle = getString(R.string.dynamic_form_pick_one)
        // Option ids start at 1 and follow list order, so the first option is 1, the second 2.
        var l = 1L
        optionNames.forEach {
            choices.add(ListItem(l, it))
            l++
        }
        cInput.options = choices
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }

    open fun buildMultiSelectRowInput(input: DynamicInput): BaseFormElement<*> {
        // Same option parsing as the single-select builder, but several choices may be checked.
        val cInput = MultiCheckBoxBuilder(position)
        val choices = ArrayList<ListItem>()
        val optionNames = input.values!!.split(", ").map { it.trim() }

        cInput.title = input.nicename
        cInput.dialogTitle = getString(R.string.dynamic_form_pick_one_or_more)

        var l = 1L
        optionNames.forEach {
            choices.add(ListItem(l, it))
            l++
        }

        cInput.options = choices
        tags.add("${input.description!!}-field-${input.order!!}")
        position++
        return cInput.build()
    }


    override fun onBackPressed() {
        // When opened from a notification, back opens the dashboard with CLEAR_TOP and finishes
        // this screen, without the default back handling.
        if (intent.hasExtra(NOTI_EXTRA_ID)) {

            // always go back to dashboard.
            val intent = Intent(this, MainDashboard::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            finish()
            return
        }
        // Launches through NotiEventID or a document also use the default back behaviour.
        super.onBackPressed()
    }

}
