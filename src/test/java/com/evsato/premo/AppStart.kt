package com.evsato.premo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its host does: the manifest's launcher activity, then every screen it hands
 * on to, until one stays. Prints that screen and its visible texts.
 */
object AppStart {

    fun run(maxScreens: Int = 8): Activity {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        var screens = 0
        while (intent != null && screens++ < maxScreens) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = settle(activity)
        }
        val screen = activity!!
        println("Screen: ${screen.javaClass.name}")
        visibleTexts(screen.window.decorView).forEach { println("  $it") }
        return screen
    }

    /** Lets the screen's work and answers arrive; the next screen it starts, if any. */
    private fun settle(activity: Activity): Intent? {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
