package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.NotificationsMainTemplate

/**
 * All behaviour is inherited from NotificationsMainTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class NotificationsMain : NotificationsMainTemplate()
