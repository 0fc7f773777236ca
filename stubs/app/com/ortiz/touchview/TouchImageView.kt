/*
 * Stand-in for the touch-zoom image view library (not served here): a plain ImageView that shows
 * the whole image fitted to the view. setImageBitmap works as ImageView's; it does not pan or zoom.
 */
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class TouchImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
