/*
 * Lists the documents of one DocumentGroup from the intent, in a vertical RecyclerView split into
 * sections. `onCreate` reads the group, uses its name as the title and installs the toolbar. It
 * then calls `setupRecyclerView` before `initViews`, and that order is needed because `initViews`
 * assigns the adapter to the `rv` that `setupRecyclerView` creates. `initViews` sorts items by
 * type into two lists. It builds up to two DocumentSection entries from them and hands them to
 * DocumentSectionViewAdapter.
 */
package template.viewControllers

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.adapters.DocumentSectionViewAdapter
import template.models.DocumentGroup
import template.models.DocumentListItem
import template.models.DocumentSection

abstract class DocumentsListActivityTemplate : AppCompatActivity() {
    private lateinit var rv: RecyclerView
    private lateinit var rvAdapter: DocumentSectionViewAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var currentDocument: DocumentGroup
    private lateinit var documentListItemList: Array<DocumentListItem>
    private lateinit var documentSections: ArrayList<DocumentSection>
    private lateinit var fillableArray: ArrayList<DocumentListItem>
    private lateinit var nonFillableArray: ArrayList<DocumentListItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents_list)

        // The cast throws if the extra is missing or is not a DocumentGroup.
        currentDocument = intent.getSerializableExtra(DOCUMENT_KEY) as DocumentGroup
        documentSections = ArrayList()
        fillableArray = ArrayList()
        nonFillableArray = ArrayList()

        title = currentDocument.name

        val toolbar = findViewById<View>(R.id.documentsListToolbar)
        val myToolbar = toolbar.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        // Must stay before initViews: rv is lateinit and is only assigned here.
        setupRecyclerView()
        initViews()
    }

    open fun setupRecyclerView(){
        rv = findViewById(R.id.documents_list_item_recycler_view)
        // The list's size is declared independent of adapter content changes.
        rv.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.layoutManager = layoutManager
    }

    open fun initViews(){
        // A group whose documents are null makes the screen throw on open.
        documentListItemList = currentDocument.documents ?: throw NullPointerException()

        for (documentListItem in documentListItemList) {
            // Only an exact "fillable" type goes to the forms list; every other value lands in the
            // documents list.
            if (documentListItem.type.equals("fillable")) {
                fillableArray.add(documentListItem)
            } else {
                nonFillableArray.add(documentListItem)
            }
        }
        // Sections are added only for non-empty lists, forms first; for example, 2 fillable and 3
        // other items give two sections, all fillable gives one section with no footer, and an
        // empty group gives an empty list.
        if (fillableArray.size>0) {
            val headerStrings = resources.getString(R.string.forms_list_header)
            documentSections.add(DocumentSection(headerStrings,fillableArray,null))
        }
        if (nonFillableArray.size>0) {
            val headerStrings = resources.getString(R.string.documents_list_header)
            val footerString = resources.getString(R.string.documents_list_footer)
            // Only the documents section carries a footer; the forms section passes null.
            documentSections.add(DocumentSection(headerStrings,nonFillableArray,footerString))
        }
        rvAdapter = DocumentSectionViewAdapter(applicationContext,documentSections)
        rv.adapter = rvAdapter
    }

    companion object {
        private const val DOCUMENT_KEY = "DOCUMENT"
    }
}
