package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.DocumentsListActivityTemplate

/**
 * All behaviour is inherited from DocumentsListActivityTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class DocumentsListActivity : DocumentsListActivityTemplate()
