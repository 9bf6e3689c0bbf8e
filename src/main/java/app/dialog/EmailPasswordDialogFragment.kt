/*
 * Shows a login dialog that the user cannot cancel, signs in with Firebase email and password
 * auth, and reports the outcome as a string through a listener the caller supplies. Two text
 * watchers, one on the login field and one on the password field, keep the save button enabled
 * only while both fields hold text. Pressing save reads both fields, strips spaces from the email
 * and starts an asynchronous sign-in. On success it sends "Login" to the listener; on failure it
 * logs and shows a toast. Cancel sends "Cancel" and dismisses the dialog. setContentListener must
 * be called before either button is used or a sign-in finishes, because the listener is a lateinit
 * property.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.core.BaseDialogFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R

class EmailPasswordDialogFragment() : BaseDialogFragment() {
    private val TAG = "EmailPasswordDialogFragment"
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_email_password, null)
        // With isCancelable false, the back button does not dismiss the dialog, so it closes only
        // through the cancel button or the caller.
        isCancelable = false
        builder.setView(dialogView)
        val dialog = builder.create()
        // Replaces the default window background with a transparent one, so only the inflated
        // layout draws.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Each field gets a watcher that re-checks both fields, so typing in either one updates
        // the save button.
        dialogView.findViewById<EditText>(R.id.login_layout).addTextChangedListener(SaveButtonWatcher(dialogView))

        dialogView.findViewById<EditText>(R.id.passsword_layout).addTextChangedListener(LoginFieldWatcher(dialogView))

        dialogView.findViewById<TextView>(R.id.btn_save).setOneClickListener {
            val id = dialogView.findViewById<EditText>(R.id.login_layout).text.toString()
            val pw = dialogView.findViewById<EditText>(R.id.passsword_layout).text.toString()

            // Spaces are stripped from the email before signing in; the password is sent as typed
            val email = id.trim().replace(" ", "")
            val password = pw
            signIn(email, password)
        }
        dialogView.findViewById<TextView>(R.id.tv_cancel).setOneClickListener {
            // The cancel path reports to the listener before dismissing, so the listener must
            // already be set or this throws.
            listener.onContent("Cancel")
            dismiss()
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(false);
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Assigned only by setContentListener; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: Listener
    fun setContentListener(listener: (String) -> Unit) {
        this.listener = ListenerWrapper(listener)
    }

    companion object {
        fun create(): EmailPasswordDialogFragment {
            return EmailPasswordDialogFragment()
        }
    }

    interface Listener {
        fun onContent(content: String)
    }
    /**
     * Adapts a plain Kotlin lambda to the Listener interface, so callers can pass a closure.
     */
    class ListenerWrapper(private val listener: (content: String) -> Unit) : Listener {
        override fun onContent(content: String) {
            listener(content)
        }
    }

    private fun signIn(email: String, password: String) {
        // Sign-in is asynchronous, and the completion listener is scoped to the activity. It is
        // delivered on the main thread and removed if the activity stops first. Success is only
        // reported here; this method does not dismiss the dialog.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(requireActivity(), OnCompleteListener { task ->
                if (task.isSuccessful) {
                    listener.onContent("Login")
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w(TAG, "signInWithEmailAndPassword:failure", task.exception)
                    // requireContext() needs the fragment to still be attached when the task
                    // completes. The fields keep their text, so the user can retry.
                    Toast.makeText(requireContext(), "Authentication failed.",Toast.LENGTH_SHORT,)
                        .show()
                }
            })
    }


    class SaveButtonWatcher(private val dialogView: View) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        /**
         * Looks up both fields on every change instead of using the edited text, because the
         * result depends on the other field too.
         */
        override fun afterTextChanged(editable: Editable) {
            val saveBtn = dialogView.findViewById<TextView>(R.id.btn_save)
            // The button is enabled only while both fields are non-empty. Length counts spaces,
            // because any stripping happens only at sign-in.
            val result = (dialogView.findViewById<EditText>(R.id.login_layout).text.length > 0
                               && dialogView.findViewById<EditText>(R.id.passsword_layout).text.length > 0)
            saveBtn.isEnabled = result
        }
        
    }

    /**
     * Runs the same check as SaveButtonWatcher, attached to the password field so that edits there
     * also refresh the button.
     */
    class LoginFieldWatcher(private val dialogView: View) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            val saveBtn = dialogView.findViewById<TextView>(R.id.btn_save)
            val result = (dialogView.findViewById<EditText>(R.id.login_layout).text.length > 0
                    && dialogView.findViewById<EditText>(R.id.passsword_layout).text.length > 0)
            saveBtn.isEnabled = result
        }

    }
}
