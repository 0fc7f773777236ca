/*
 * Pairs an Android Path with the color and stroke width used to draw it.
 */
package template.models

import android.graphics.Path

class FingerPath (
    var color: Int,
    var strokeWidth: Int,
    var path: Path)
