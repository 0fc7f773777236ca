package template.paymentsModule

import android.app.SharedElementCallback
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.transition.Transition
import android.view.View
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.paymentsModule.Adapters.PaymentPageAdapter
import ca.pridedor.android.ngoe.viewControllers.MainDashboard

import template.paymentsModule.fragments.InventoryFragmentTemplate
import template.transitionHelpers.ReflowTextTemplate

/**
 * [AppCompatActivity] used to display the viewPager that contains payment data. <p>
 * Uses Intents Used for communication to the main UI.
 */
abstract class TabbedPaymentActivityTemplate : AppCompatActivity(),
        InventoryFragmentTemplate.FragmentCallbacks {

    companion object {
        private const val TAG = "TabPagger"
        private const val TO_CART = "ToCart"
    }

    private lateinit var fragmentAdapter: PaymentPageAdapter
    /**
     * True only when the shared element enter callback has run. onBackPressed then blanks the
     * title for the return transition.
     */
    private var hasExitAnimations:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*
        Set the content view to the tabbed payment layout
        */
        setContentView(R.layout.activity_tabbed_payment)

        if (resources.getString(R.string.withPayments) == "N"){
            startActivity(Intent(this, MainDashboard::class.java))
            finish()
        }

        setSupportActionBar(findViewById(R.id.payment_toolbar))
        title = getString(R.string.payment_items_main_dash)

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(object : SharedElementCallback() {
                override fun onSharedElementStart(sharedElementNames : List<String>,
                                                  sharedElements : List<View>,
                                                  sharedElementSnapshots : List<View>) {

                    // animates toolbar overlay text
                    ReflowTextTemplate.setupReflow(intent , findViewById<TextView>(R.id.toolbarOverlayAnimationText))
                    hasExitAnimations = true
                }

                override fun onSharedElementEnd(sharedElementNames : List<String>,
                                                sharedElements : List<View>,
                                                sharedElementSnapshots : List<View>) {

                    // animates toolbar overlay text
                    ReflowTextTemplate.setupReflow(ReflowTextTemplate.ReflowableTextView(findViewById<TextView>(R.id.toolbarOverlayAnimationText)))
                }
            })

            // Exit animations
            window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
                // The title is blank while the shared element enters, so only the overlay text is
                // visible. It is restored when the transition ends.
                override fun onTransitionStart(transition: Transition?) { title = " " }
                override fun onTransitionEnd(transition: Transition?) { title = getString(R.string.payment_items_main_dash) }
                override fun onTransitionCancel(transition: Transition?) { }
                override fun onTransitionPause(transition: Transition?) { }
                override fun onTransitionResume(transition: Transition?) { }
            })
        }

        // Index of the page to open first: 0 is inventory and 1 is checkout. When the extra is
        // absent, the value stays 0.
        var toCart = 0
        if (intent.hasExtra(TO_CART)) {
            toCart = intent.getIntExtra(TO_CART, 0)
        }

        // Tab order is relied on elsewhere. Index 0 must be inventory and index 1 checkout,
        // because the icons, TO_CART and goToCheckout all use these positions.
        var tabList = arrayListOf<String>()
        tabList.add(getString(R.string.payment_tab_title_inventory))
        tabList.add(getString(R.string.payment_tab_title_checkout))
        // Create an adapter with the tab titles
        fragmentAdapter = PaymentPageAdapter(supportFragmentManager, tabList)

        // Pass the notification or event id on to the inventory fragment
        if(intent.hasExtra("NotificationId")){
            // When both extras are present, NotificationId takes precedence over NotiEventID.
            fragmentAdapter.setInventoryFragmentExtra(intent.getStringExtra("NotificationId") as String)
        } else if(intent.hasExtra("NotiEventID")) {
            fragmentAdapter.setInventoryFragmentExtra(intent.getStringExtra("NotiEventID") as String)
        }

        //Set the adapter for the view pager and the tab layout
        findViewById<ViewPager>(R.id.viewpager_main).adapter = fragmentAdapter
        // setupWithViewPager builds the tabs from the adapter, so getTabAt below must run after
        // this. The !! calls depend on the adapter giving two tabs.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager_main))

        // Assign a different icon to each tab
        findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.setIcon(R.drawable.inventory_icon)
        findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.setIcon(R.drawable.shopping_cart_icon)

        //Redirect to tab page if necessary
        findViewById<ViewPager>(R.id.viewpager_main).currentItem = toCart
    }

    /**
     * This is the call back method from [InventoryFragmentTemplate] to redirect
     * to the Checkout tab
     */
    override fun goToCheckout() {
        // Index 1 is the checkout tab, as set by the tabList order.
        findViewById<ViewPager>(R.id.viewpager_main).currentItem = 1
    }

    override fun onBackPressed(){
        // Exit animations
        if(hasExitAnimations){
            // Hides the title so it does not show during the return shared element transition.
            title = " "
        }

        // When opened with a notification extra, back goes to MainDashboard with CLEAR_TOP instead
        // of only returning to the previous screen, and the default back handling is skipped.
        // CLEAR_TOP removes any activities above an existing dashboard.
        if (intent.hasExtra("NotificationId")){
            val intent = Intent(this, MainDashboard::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            finish()
            return
        }

        super.onBackPressed()
    }
}
