package ca.pridedor.android.ngoe.viewControllers

import template.viewControllers.DocumentApprovalActivityTemplate

/**
 * All behaviour is inherited from DocumentApprovalActivityTemplate.
 * Android builds activities through a no-argument constructor, so none can be added here.
 */
class DocumentApprovalActivity : DocumentApprovalActivityTemplate()
