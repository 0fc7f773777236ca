package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.ProfileMainTemplate

/**
 * All behaviour is inherited from ProfileMainTemplate, which takes no arguments. Android builds
 * activities through a no-argument constructor, so none can be added here.
 */
class ProfileMain : ProfileMainTemplate()
