package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.EditProfileActivityTemplate

/**
 * All behaviour is inherited from EditProfileActivityTemplate, which takes no arguments. Android builds
 * activities through a no-argument constructor, so none can be added here.
 */
class EditProfileActivity : EditProfileActivityTemplate()
