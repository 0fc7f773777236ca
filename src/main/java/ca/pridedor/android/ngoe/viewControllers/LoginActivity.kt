package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.LoginActivityTemplate

/**
 * Keeps LoginActivityTemplate's default flag, so the dashboard opens without a shared-element
 * transition. Android builds activities through a no-argument constructor, so none can be added here.
 */
class LoginActivity : LoginActivityTemplate()
