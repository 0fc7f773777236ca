/*
 * Declares the start activity by extending StartActivityTemplate with three false constructor
 * flags.
 */
package ca.pridedor.android.ngoe

import template.StartActivityTemplate

class StartActivity : StartActivityTemplate(false, false, false)
