package template.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View

import template.models.FingerPath

/**
 * A view on which a finger draws strokes. Each touch from down to up is kept as one FingerPath and
 * every kept path is drawn again on each frame, so the drawing survives redraws.
 */
abstract class PaintViewTemplate(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        // Brush size in dp; init turns it into pixels for the screen.
        private const val BRUSH_SIZE = 4
    }

    private val paths = ArrayList<FingerPath>()
    private var currentPath: Path? = null
    private var strokeWidth = BRUSH_SIZE
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Scales the brush to the screen density, so a stroke looks the same width on every screen.
     * Must run before the first stroke.
     */
    open fun init(metrics: DisplayMetrics) {
        strokeWidth = (BRUSH_SIZE * metrics.density).toInt()
    }

    /**
     * True once at least one stroke has been drawn.
     */
    open fun hasSignature(): Boolean {
        return paths.isNotEmpty()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (fingerPath in paths) {
            paint.color = fingerPath.color
            paint.strokeWidth = fingerPath.strokeWidth.toFloat()
            canvas.drawPath(fingerPath.path, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val path = Path()
                path.moveTo(event.x, event.y)
                currentPath = path
                paths.add(FingerPath(Color.BLACK, strokeWidth, path))
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> currentPath?.lineTo(event.x, event.y)
            else -> return false
        }
        invalidate()
        return true
    }
}
