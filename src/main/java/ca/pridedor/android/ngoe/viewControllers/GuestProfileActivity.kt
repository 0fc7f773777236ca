package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.GuestProfileActivityTemplate

/**
 * All behaviour is inherited from GuestProfileActivityTemplate, which takes no arguments. Android builds
 * activities through a no-argument constructor, so none can be added here.
 */
class GuestProfileActivity : GuestProfileActivityTemplate()
