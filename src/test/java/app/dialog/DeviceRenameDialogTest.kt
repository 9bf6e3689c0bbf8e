/*
 * Shows DeviceRenameDialog on a bare FragmentActivity and types into its field. It checks that the
 * rename button follows the text and that the typed name reaches the confirm listener.
 */
package app.dialog

import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evsato.premo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * A plain Application is used, so the app's own application class does not run and no Koin
 * teardown is needed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceRenameDialogTest {

    @Test
    fun typedNameReturnedOnRenameAndEmptyNameRefused() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        var renamed: String? = null
        val dialog = DeviceRenameDialog.newInstance("Door sensor")
        dialog.setOnConfirmListener { renamed = it }
        dialog.show(activity.supportFragmentManager, "deviceRenameDialogFragment")
        // the rename button ignores clicks within a second of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val root = dialog.dialog!!.findViewById<TextView>(R.id.btn_rename).rootView
        val field = root.findViewById<EditText>(R.id.edit_inputText)
        val rename = root.findViewById<TextView>(R.id.btn_rename)

        // Typing and then clearing checks that the button reacts to text changes, not just to the
        // preset name.
        field.setText("Back door")
        field.setText("")
        assertFalse(rename.isEnabled)
        field.setText("Back door")
        rename.performClick()
        // The listener receives the current field text, not the name passed to newInstance.
        assertEquals("Back door", renamed)
    }
}
