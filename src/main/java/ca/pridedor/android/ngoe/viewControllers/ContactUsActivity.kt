package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.ContactUsActivityTemplate

/**
 * All behaviour is inherited from ContactUsActivityTemplate, which takes no arguments. Android builds
 * activities through a no-argument constructor, so none can be added here.
 */
class ContactUsActivity : ContactUsActivityTemplate()
