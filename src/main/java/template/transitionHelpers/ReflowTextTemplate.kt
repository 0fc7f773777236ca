package template.transitionHelpers

import android.content.Intent
import android.util.TypedValue
import android.widget.TextView

/**
 * Carries a tapped label's text appearance (text, size in pixels, colour, typeface name) through
 * an intent, and puts it on a target text view such as toolbarOverlayAnimationText.
 */
object ReflowTextTemplate {
    private const val EXTRA_TEXT = "reflow_text"
    private const val EXTRA_TEXT_SIZE = "reflow_text_size"
    private const val EXTRA_TEXT_COLOR = "reflow_text_color"
    private const val EXTRA_FONT_NAME = "reflow_font_name"

    fun addExtras(intent: Intent, reflowableView: ReflowableTextView) {
        intent.putExtra(EXTRA_TEXT, reflowableView.text)
        intent.putExtra(EXTRA_TEXT_SIZE, reflowableView.textSize)
        intent.putExtra(EXTRA_TEXT_COLOR, reflowableView.textColor)
        intent.putExtra(EXTRA_FONT_NAME, reflowableView.fontName)
    }

    // Values missing from the intent leave the view's own ones.
    fun setupReflow(intent: Intent, textView: TextView) {
        textView.text = intent.getStringExtra(EXTRA_TEXT) ?: textView.text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, intent.getFloatExtra(EXTRA_TEXT_SIZE, textView.textSize))
        textView.setTextColor(intent.getIntExtra(EXTRA_TEXT_COLOR, textView.currentTextColor))
        intent.getStringExtra(EXTRA_FONT_NAME)?.let { textView.typeface = FontUtilTemplate[textView.context, it] }
    }

    // Puts the appearance recorded in reflowableView back on its own text view.
    fun setupReflow(reflowableView: ReflowableTextView) {
        val textView = reflowableView.textView
        textView.text = reflowableView.text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reflowableView.textSize)
        textView.setTextColor(reflowableView.textColor)
        reflowableView.fontName?.let { textView.typeface = FontUtilTemplate[textView.context, it] }
    }

    /**
     * Records the text view's appearance when made.
     */
    class ReflowableTextView(val textView: TextView) {
        val text: String = textView.text.toString()
        val textSize: Float = textView.textSize
        val textColor: Int = textView.currentTextColor
        val fontName: String? = textView.typeface?.let { FontUtilTemplate.getName(it) }
    }
}
