/*
 * Drives SetPinCodeDialog through the save helper. Each call shows a fresh dialog, fills the PIN
 * and its confirmation, taps save and returns what the listener received. The two tests therefore
 * differ only in the entries.
 */
package app.dialog

import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evsato.premo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SetPinCodeDialogTest {

    /**
     * Returns null if save never calls the listener; otherwise returns the pair of the status text
     * and the PIN.
     */
    private fun save(pin: String, confirm: String): Pair<String, String>? {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        var result: Pair<String, String>? = null
        val dialog = SetPinCodeDialog.newInstance()
        dialog.setOnPinCodeListener { content, pinCode -> result = content to pinCode }
        dialog.show(activity.supportFragmentManager, "pin")
        // the save button ignores clicks within a second of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val root = dialog.dialog!!.findViewById<TextView>(R.id.btn_save).rootView
        // Both inputs share the id edit_inputText, so each is found inside its own container
        // layout.
        root.findViewById<android.view.View>(R.id.pin_code_layout).findViewById<EditText>(R.id.edit_inputText).setText(pin)
        root.findViewById<android.view.View>(R.id.pin_code_confirm_layout).findViewById<EditText>(R.id.edit_inputText).setText(confirm)
        root.findViewById<TextView>(R.id.btn_save).performClick()
        return result
    }

    @Test
    fun differingConfirmationReportsMismatchWithFirstEntry() {
        // On a mismatch the listener still gets the first entry, 24680, not the confirmation.
        assertEquals("mismatch" to "24680", save("24680", "24681"))
    }

    @Test
    fun matchingEntriesAreAccepted() {
        assertEquals("success" to "24680", save("24680", "24680"))
    }
}
