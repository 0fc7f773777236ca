package ca.pridedor.android.ngoe.customViews

import android.content.Context
import android.util.AttributeSet

import template.customViews.PaintViewTemplate

/**
 * All behaviour is inherited. Layouts build it through the (context, attrs) constructor.
 */
class PaintView(context: Context, attrs: AttributeSet?) : PaintViewTemplate(context, attrs)
