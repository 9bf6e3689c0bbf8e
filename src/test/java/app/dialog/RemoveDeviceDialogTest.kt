/*
 * Opens RemoveDeviceDialog for the lock DeviceType used here. It checks that the dialog shows the
 * factory reset steps for that type and reports "delete" through its remove listener when
 * btn_got_it is tapped.
 */
package app.dialog

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.data.type.DeviceType
import com.evsato.premo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * A plain Application keeps the app's own application class from running, so no Koin teardown is
 * needed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoveDeviceDialogTest {

    @Test
    fun lockRemovalShowsItsResetStepsAndReportsDelete() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        var action = ""
        val dialog = RemoveDeviceDialog.newInstance(activity.getString(R.string.premo_lock), DeviceType.DOORLOCK_EVSATO_GKDL_1000Z.value)
        dialog.show(activity.supportFragmentManager, "removeDeviceDialogFragment")
        // The listener is set after show but before the looper runs and before the click, which is
        // all the test needs.
        dialog.setOnRemoveListener { action = it }
        // the button ignores clicks within a second of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val root = dialog.dialog!!.findViewById<View>(R.id.btn_got_it).rootView

        // For this lock type the reset steps layout is visible and its third step uses the text
        // specific to that lock.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.doorlock_factory_reset_layout).visibility)
        assertEquals(activity.getString(R.string.doorlock_factory_reset_step3_chris_lock),
            root.findViewById<TextView>(R.id.tv_textView3).text.toString())
        root.findViewById<View>(R.id.btn_got_it).performClick()
        // The listener gets the chosen action as a plain string.
        assertEquals("delete", action)
    }
}
