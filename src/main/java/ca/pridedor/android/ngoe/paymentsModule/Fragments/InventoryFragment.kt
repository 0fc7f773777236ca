package ca.pridedor.android.ngoe.paymentsModule.Fragments

import template.paymentsModule.fragments.InventoryFragmentTemplate

/**
 * All behaviour is inherited. Android re-creates fragments through this no-argument
 * constructor, so it must stay. Kotlin does not inherit the template's companion, so its
 * factories are reached here by forwarding.
 */
class InventoryFragment : InventoryFragmentTemplate() {
    companion object {
        fun newInstance(notificationId: String): InventoryFragment = InventoryFragmentTemplate.newInstance(notificationId)

        fun newInstance(): InventoryFragment = InventoryFragmentTemplate.newInstance()
    }
}
