package ca.pridedor.android.ngoe.services

import template.services.PridedorFirebaseMessagingServiceTemplate

/**
 * All behaviour is inherited from PridedorFirebaseMessagingServiceTemplate.
 * Android builds services through a no-argument constructor, so none can be added here.
 */
class PridedorFirebaseMessagingService : PridedorFirebaseMessagingServiceTemplate()
