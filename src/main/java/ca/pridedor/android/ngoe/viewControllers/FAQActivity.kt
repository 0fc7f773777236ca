package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.FAQActivityTemplate

/**
 * All behaviour is inherited from FAQActivityTemplate, which takes no arguments. Android builds
 * activities through a no-argument constructor, so none can be added here.
 */
class FAQActivity : FAQActivityTemplate()
