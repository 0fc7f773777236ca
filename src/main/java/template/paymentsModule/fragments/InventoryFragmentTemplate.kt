/*
 * An abstract fragment that loads the current user's payment items, wraps them in one section with
 * a header and footer, and shows them in a RecyclerView. Tapping an item opens a detail activity
 * for a result, and an OK result is passed to the host activity through FragmentCallbacks.
 * onCreateView builds the views and starts the first load, and swipe-to-refresh clears both lists
 * and loads again. When the arguments carry a notification id, a blocking dialog covers the load
 * and the matching item is opened directly. The id is then removed from the arguments, so later
 * refreshes behave as a plain load.
 */
package template.paymentsModule.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.helpers.SessionManager
import ca.pridedor.android.ngoe.paymentsModule.Adapters.PaymentItemSectionViewAdapter
import ca.pridedor.android.ngoe.paymentsModule.Fragments.InventoryFragment
import ca.pridedor.android.ngoe.paymentsModule.PaymentItemDetailActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import template.api.APIService
import template.api.ApiClient
import template.paymentsModule.adapters.PaymentItemSectionViewAdapterTemplate
import template.paymentsModule.model.PaymentItem
import template.paymentsModule.model.PaymentItemSection

abstract class InventoryFragmentTemplate : Fragment() {
    ///////////////////////////////FIELDS////////////////////////////////////////////////////////
    //Listeners
    private var callback: FragmentCallbacks? = null
    ///////////Header
    lateinit var swipeCont: SwipeRefreshLayout
    ///////////Body
    lateinit var recyclerView: RecyclerView
    private lateinit var linearLayout: LinearLayoutManager
    lateinit var pBar: ProgressBar

    /**
     * pDialog is set only by setupDialog. Every call to hidepDialog is guarded by the same
     * notification_id check that made setupDialog run, so the lateinit is assigned before it is
     * read.
     */
    private lateinit var session: SessionManager
    private lateinit var pDialog: ProgressDialog
    ///Arrays & Adapters
    lateinit var paymentItemArray: ArrayList<PaymentItem>
    /**
     * After a successful load this holds exactly one section, because a refresh clears it before
     * loading again. The section refers to paymentItemArray itself, not a copy.
     */
    lateinit var paymentSectionArrayList: ArrayList<PaymentItemSection>

    /**
     * The host activity must implement this, because onAttach casts the context to it.
     */
    interface FragmentCallbacks {
        /**Called when the user chose to check out from the item detail screen.*/
        fun goToCheckout()
    }

    companion object {
        ///Constants
        private const val ITEM_DETAIL_ACTIVITY = 4
        val TAG: String = "PaymentItemListActivity"
        private const val PAYMENT_KEY = "paymentitemkey"

        /**
         * Stores the id under the same "notification_id" key that populatePaymentItemList and its
         * callback check and then remove.
         */
        fun newInstance(notificationId: String): InventoryFragment {
            val fragment = InventoryFragment()
            val bundle = Bundle()
            bundle.putString("notification_id", notificationId)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(): InventoryFragment {
            return InventoryFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_inventory, container, false)
        // The lists are recreated every time the view is built, so a rebuilt view starts empty.
        paymentItemArray = ArrayList()
        paymentSectionArrayList = ArrayList()
        ////////Views & Adapters//////////
        pBar = view.findViewById(R.id.payment_list_progress_Bar_2)
        pBar.visibility = View.VISIBLE
        // initialize views
        recyclerView = view.findViewById(R.id.payments_main_recycler_view_2)
        recyclerView.setHasFixedSize(true)
        linearLayout = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayout
        //Set up and assign Adapter
        populatePaymentItemList()
        // populatePaymentItemList runs before this assignment, yet its callback reads swipeCont.
        // That works because Retrofit on Android delivers enqueue callbacks on the main thread
        // after onCreateView has returned.
        swipeCont = view.findViewById(R.id.payments_swipe_reload_2)
        swipeCont.setOnRefreshListener {
            // Without clearing both lists, the reload would append the items a second time and add
            // a second section.
            paymentItemArray.clear()
            paymentSectionArrayList.clear()
            Log.i(TAG, "onRefresh Called for SwipeRefreshLayout")
            populatePaymentItemList()
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Go-To Checkout Action
        if (requestCode == ITEM_DETAIL_ACTIVITY && resultCode == Activity.RESULT_OK) {
            callback?.goToCheckout()
        }
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement FragmentCallbacks makes this cast throw.
        callback = context as FragmentCallbacks
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference keeps the fragment from holding the detached activity.
        this.callback = null
    }

    fun setupDialog() {
        pDialog = ProgressDialog(activity, com.stripe.android.R.style.Theme_AppCompat_DayNight_Dialog)
        pDialog.isIndeterminate = true
        pDialog.setMessage(getString(R.string.retrieving_payment_item_loading))
        // The dialog cannot be cancelled, so the user waits until the notification lookup
        // finishes.
        pDialog.setCancelable(false)
        showpDialog()
    }

    fun showpDialog() {
        if (!pDialog.isShowing) pDialog.show()
    }

    fun hidepDialog() {
        if (pDialog.isShowing) pDialog.dismiss()
    }

    fun populatePaymentItemList() {
        // Only a load started from a notification shows the blocking dialog. Ordinary loads and
        // refreshes rely on pBar and the swipe indicator.
        if (arguments?.containsKey("notification_id") == true) setupDialog()
        session = SessionManager(context!!)
        // A null user id makes the userId!! calls below throw before any request is made.
        val userId = session.currentUserID
        val nationId = resources.getString(R.string.nation_id)
        val apiId = resources.getString(R.string.api_id)
        ///////API CALL///////////
        //Fetch payment items from the server
        val apiService: APIService = ApiClient.client.create(APIService::class.java)
        val call: Call<ArrayList<PaymentItem>>
        // Guests and members use different endpoints
        call = if (session.userType == ("guest")) {
            apiService.getAllGuestPaymentItems(nationId, userId!!, apiId)
        } else {
            apiService.getAllPaymentItems(nationId, userId!!, apiId)
        }

        // The request runs in the background, so this method returns right away and all UI updates
        // happen in the callbacks.
        call.enqueue(object : Callback<ArrayList<PaymentItem>> {
            override fun onResponse(
                call: Call<ArrayList<PaymentItem>>?,
                response: Response<ArrayList<PaymentItem>>?
            ) {
                Log.d(TAG, "onResponse" + response!!.body())
                // A fragment that was detached while the request ran has no context to show it in.
                if (!isAdded) return
                if (response.isSuccessful) {
                    // add the payment items to an ArrayList
                    val body = response.body()
                    // A null body still produces a section, one with no items.
                    if (body != null) {
                        for (i in body) {
                            paymentItemArray.add(i)
                        }
                    }
                    paymentSectionArrayList.add(
                        PaymentItemSection(
                            resources.getString(R.string.payment_list_header),
                            paymentItemArray,
                            resources.getString(R.string.payment_list_footer)
                        )
                    )
                    // A new adapter is built on every successful load instead of notifying an
                    // existing one.
                    val adapter = PaymentItemSectionViewAdapter(object : PaymentItemSectionViewAdapterTemplate.Callbacks {
                        override fun onItemClicked(paymentItem: PaymentItem) {
                            if (paymentItem != null) {
                                showItemDetails(paymentItem)
                            }
                        }
                    }, context!!, paymentSectionArrayList)
                    recyclerView.adapter = adapter
                    pBar.visibility = View.GONE
                    if (swipeCont.isRefreshing) swipeCont.isRefreshing = false
                    if (arguments?.containsKey("notification_id") == true) {
                        val itemId: String? = arguments?.getString("notification_id")
                        var paymentItem: PaymentItem? = null
                        // The first item whose id equals the notification id is chosen. If none
                        // matches, paymentItem stays null.
                        for (i in paymentItemArray) if (i.id == itemId) {
                            paymentItem = i
                            break
                        }
                        // The dialog is hidden before the detail screen or the removed-content
                        // dialog opens.
                        hidepDialog()
                        // Removing the key means a later swipe refresh neither shows the dialog
                        // nor opens the item again.
                        arguments?.remove("notification_id")
                        if (paymentItem != null) {
                            showItemDetails(paymentItem)
                        } else showContentRemovedDialog()
                    }
                } else {
                    // The server answered with an error status. The notification flow is ended in
                    // the same way as on success, so the dialog is not left open.
                    if (arguments?.containsKey("notification_id") == true) {
                        hidepDialog()
                        arguments?.remove("notification_id")
                    }
                    Toast.makeText(context!!, R.string.json_error, Toast.LENGTH_SHORT).show()
                    pBar.visibility = View.GONE
                    if (swipeCont.isRefreshing) swipeCont.isRefreshing = false
                }
            }

            // This runs when no HTTP response arrived, such as a network error. It uses the same
            // cleanup as an error status.
            override fun onFailure(call: Call<ArrayList<PaymentItem>>?, t: Throwable?) {
                Log.d(TAG, "There has been an error$t")
                if (!isAdded) return
                if (arguments?.containsKey("notification_id") == true) {
                    hidepDialog()
                    arguments?.remove("notification_id")
                }
                if (t != null) {
                    Toast.makeText(context!!, t.message,
                        Toast.LENGTH_SHORT).show()
                }
                pBar.visibility = View.GONE
                if (swipeCont.isRefreshing) swipeCont.isRefreshing = false
            }
        })
    }


    fun showItemDetails(paymentItem: PaymentItem) {
        val intent = Intent(activity, PaymentItemDetailActivity::class.java)
        intent.putExtra(PAYMENT_KEY, paymentItem)
        // The detail activity's result comes back through onActivityResult with this request code.
        startActivityForResult(intent, ITEM_DETAIL_ACTIVITY)
    }

    fun showContentRemovedDialog() {
        // If the fragment is detached, no dialog is shown.
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.content_removed_title)
        builder.setMessage(R.string.content_removed_message)
        // Dismissing the dialog in any way finishes the host activity, because the item the
        // notification pointed to is not in the loaded list.
        builder.setOnDismissListener { activity?.finish() }
        builder.setPositiveButton(R.string.OK) { _, _ -> activity?.finish() }
        val dialog = builder.create()
        dialog.show()
    }
}
