package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.DocumentsMainTemplate

/**
 * All behaviour is inherited from DocumentsMainTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class DocumentsMain : DocumentsMainTemplate()
