package com.evsato.premo

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Screens opened as [AppRun] opens them, moved through their lifecycle as on a device: when the app starts a
 * screen, the ones shown go to the background, and those that finished are destroyed; at the end of a test all
 * are destroyed. The app's view models outlive the screens, so this is what takes away the observers of the
 * screens a user has left.
 */
object Screens {

    private val shown = ArrayList<ActivityController<out Activity>>()

    /** [AppRun.launch], kept track of. */
    fun launch(data: String? = null): Activity {
        val launcher = AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!
        if (data != null) launcher.setAction(Intent.ACTION_VIEW).data = android.net.Uri.parse(data)
        return open(launcher)
    }

    /** [AppRun.open], kept track of. */
    fun <T : Activity> controller(intent: Intent): ActivityController<T> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).also { shown.add(it) }.setup()
    }

    fun open(intent: Intent): Activity = controller<Activity>(intent).get()

    /** [AppRun.nextScreen]; the screens shown until then leave the foreground. */
    fun next(): Intent {
        val intent = AppRun.nextScreen()
        for (screen in shown) {
            val activity = screen.get()
            if (activity.isDestroyed) continue
            val state = (activity as? LifecycleOwner)?.lifecycle?.currentState ?: continue
            if (state.isAtLeast(Lifecycle.State.RESUMED)) screen.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) screen.stop()
            if (activity.isFinishing) screen.destroy()
        }
        return intent
    }

    /** Destroys every screen still there. */
    fun closeAll() {
        for (screen in shown.reversed()) {
            val activity = screen.get()
            if (activity.isDestroyed) continue
            val state = (activity as? LifecycleOwner)?.lifecycle?.currentState
            if (state != null && state.isAtLeast(Lifecycle.State.RESUMED)) screen.pause()
            if (state != null && state.isAtLeast(Lifecycle.State.STARTED)) screen.stop()
            screen.destroy()
        }
        shown.clear()
    }
}
