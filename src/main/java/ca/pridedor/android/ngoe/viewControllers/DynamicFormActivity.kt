package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.DynamicFormActivityTemplate

/**
 * All behaviour is inherited from DynamicFormActivityTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class DynamicFormActivity : DynamicFormActivityTemplate()
