package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.MainDashboardTemplate

/**
 * Keeps MainDashboardTemplate's default flag, so every row opens its screen without a
 * shared-element transition. Android builds activities through a no-argument constructor, so none
 * can be added here.
 */
class MainDashboard : MainDashboardTemplate()
