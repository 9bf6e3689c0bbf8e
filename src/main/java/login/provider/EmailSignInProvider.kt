/*
 * Completes Firebase email-link sign-in in two separate steps. initManager mails a link whose
 * continue URL carries the address, and getToken later reads that link from the activity's launch
 * intent and signs in with it. The two steps share no fields, so the address survives between them
 * only inside the link.
 */
package login.provider

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.ActionCodeSettings
import app.auth.provider.AuthHelper

class EmailSignInProvider(activity: Activity) : AuthHelper(activity) {

    object EmailCompleteListener : OnCompleteListener<AuthResult> {
        override fun onComplete(task: Task<AuthResult>) {
            task.isSuccessful
        }
    }
    object EmailFailureListener : OnFailureListener {
        override fun onFailure(e: Exception) {

        }
    }

    object PasswordResetCompleteListener : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            task.isSuccessful
        }
    }
    override fun getToken(signInType: String, onGetToken: ((String) -> Unit)?) {
        val intent = activity.intent
        // When the intent has no data, the nullable toString yields the text "null".
        // isSignInWithEmailLink rejects that text, so nothing happens.
        val emailLink = intent.data.toString()
        if (firebaseAuth.isSignInWithEmailLink(emailLink)) {
            // The address travels in the continue URL that initManager sets, in the link or in the
            // action link it wraps.
            val actionLink = Uri.parse(emailLink).let { Uri.parse(it.getQueryParameter("link") ?: emailLink) }
            // If the continueUrl or email parameter is missing, the address is left empty and
            // sign-in is still attempted with it.
            val email = actionLink.getQueryParameter("continueUrl")?.let { Uri.parse(it).getQueryParameter("email") } ?: ""
            // A failure only shows a toast. Success is not passed to onGetToken, which this
            // provider never invokes.
            firebaseAuth.signInWithEmailLink(email, emailLink)
                .addOnCompleteListener(EmailCompleteListener)
                .addOnFailureListener(EmailFailureListener)
                .addOnFailureListener {
                    Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                }
        }
    }
    /**
     * Left empty because the link comes back through the launch intent that getToken reads, not
     * through an activity result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun initManager(email: String, defaultWebClientId: String) {
        val auth = ActionCodeSettings.newBuilder()
            .setUrl("https://premo.page.link/signin?email=" + Uri.encode(email))
            .setHandleCodeInApp(true)
            .setAndroidPackageName(activity.applicationContext.packageName, false, null)
            .build()
        firebaseAuth.sendSignInLinkToEmail(email, auth)
            .addOnCompleteListener(PasswordResetCompleteListener)
    }
}
