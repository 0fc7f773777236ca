package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.EventDetailActivityTemplate

/**
 * All behaviour is inherited from EventDetailActivityTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class EventDetailActivity : EventDetailActivityTemplate()
