package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.NotificationEventActivityTemplate

/**
 * All behaviour is inherited from NotificationEventActivityTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class NotificationEventActivity : NotificationEventActivityTemplate()
