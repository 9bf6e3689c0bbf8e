package com.evsato.premo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the app as its launcher does, under Robolectric, and follows the screens it opens. */
object AppRun {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Retrofit picks the platform it runs on from the VM's name: on a device it hands its answers to the main
     * thread, as the Places screens expect; this JVM is made to look like one before Retrofit first looks.
     */
    fun answerOnTheMainThread() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform") } finally { System.setProperty("java.vm.name", vm) }
    }

    /** The manifest's launcher activity, started with [data] as its intent's data when given. */
    fun launch(data: String? = null): Activity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (data != null) launcher.setAction(Intent.ACTION_VIEW).data = android.net.Uri.parse(data)
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<out Activity>, launcher).setup().get()
    }

    /** Runs the main looper (posted work, timers, answers from the backend) until a screen is started. */
    fun nextScreen(timeoutMillis: Long = 15_000): Intent {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(app).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < end) { "no screen was started" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Creates and shows the screen [intent] starts. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts of the visible text views of [activity], in layout order. */
    fun visibleTexts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
