package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.DocumentViewerActivityTemplate

/**
 * All behaviour is inherited from DocumentViewerActivityTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class DocumentViewerActivity : DocumentViewerActivityTemplate()
