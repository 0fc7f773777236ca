/*
 * Supplies a two-page pager: page 0 is an inventory fragment and any other position is a checkout
 * fragment. Each fragment is made the first time getItem asks for it and kept in a field, so later
 * calls return the same instance. An optional text extra for the inventory page must be set with
 * setInventoryFragmentExtra before page 0 is first created.
 */
package template.paymentsModule.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import ca.pridedor.android.ngoe.paymentsModule.Fragments.CheckoutFragment
import ca.pridedor.android.ngoe.paymentsModule.Fragments.InventoryFragment

abstract class PaymentPageAdapterTemplate(fm: FragmentManager,
                                          private val titles: ArrayList<String>): FragmentStatePagerAdapter(fm) {

    /**
     * Kept apart from the flag so a set extra is passed with !! only when the flag is true.
     */
    private var inventoryFragmentExtra: String? = null
    private var inventoryFragmentHasExtra = false
    private var initiatedCheckoutFragment: Fragment? = null
    private var initiatedInventoryFragment: Fragment? = null

    /**
     * Only affects the inventory fragment if called before getItem(0) first runs; after that the
     * cached fragment is returned unchanged.
     */
    fun setInventoryFragmentExtra(extra: String) {
        inventoryFragmentHasExtra = true
        inventoryFragmentExtra = extra
    }

    override fun getItem(position: Int): Fragment {

        // fragments are created once and reused afterwards
        return when (position) {

            // Elvis operator: returns the cached fragment, otherwise creates one with or without
            // the extra and caches it.
            0 -> initiatedInventoryFragment ?: if (inventoryFragmentHasExtra) {
                initiatedInventoryFragment = InventoryFragment.newInstance(inventoryFragmentExtra!!)
                initiatedInventoryFragment!!
            } else {
                initiatedInventoryFragment = InventoryFragment.newInstance()
                initiatedInventoryFragment!!
            }

            else -> {
                // The lambda runs only when no checkout fragment is cached; it creates one, stores
                // it and returns it.
                initiatedCheckoutFragment ?: {
                    initiatedCheckoutFragment = CheckoutFragment()
                    initiatedCheckoutFragment!!
                }.invoke()
            }

        }
    }

    /**
     * titles needs at least two entries, or position 1 throws IndexOutOfBoundsException; other
     * positions get an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> titles[0]
            1 -> titles[1]
            else -> ""
        }
    }

    override fun getCount(): Int {
        // Fixed at two pages, matching the two cases in getItem.
        return 2
    }
}
