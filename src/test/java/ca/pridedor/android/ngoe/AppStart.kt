package ca.pridedor.android.ngoe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start, not a test: it asserts nothing. Robolectric is the app's Android host here and the
 * backend replacement in stubs/ its server. It launches StartActivity as a launcher would, lets
 * the main looper run until the app opens its next screen by itself, starts that screen as the
 * system would, and prints which activity shows and the texts on it.
 * Run: see README.md.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("Backend replacement at " + TestSupport.backend.baseUrl())
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), StartActivity::class.java)
        val start = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()
        val end = System.currentTimeMillis() + 10_000
        var next: Intent? = null
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            next = shadowOf(start).nextStartedActivity
        }
        if (next == null) return println("StartActivity opened no other screen")
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        println("Showing: " + screen.javaClass.name)
        printTexts(screen.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty()))
            println("  " + (if (view.id == View.NO_ID) "-" else view.resources.getResourceEntryName(view.id)) +
                ": " + (if (view.text.isNotEmpty()) view.text else "[" + view.hint + "]"))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore().run(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(0)
        }
    }
}
