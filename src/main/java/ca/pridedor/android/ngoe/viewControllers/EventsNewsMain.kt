package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.EventsNewsMainTemplate

/**
 * All behaviour is inherited from EventsNewsMainTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class EventsNewsMain : EventsNewsMainTemplate()
