/*
 * Signs in to Firebase with a Google ID token. initManager builds the Google sign-in client, and
 * getToken launches its sign-in screen. The result must then be passed to onActivityResult, which
 * exchanges the ID token for a Firebase credential and hands the token to the stored callback.
 * initManager must run before getToken, which reads the lateinit client.
 */
package login.provider

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.GoogleAuthProvider
import login.config.LoginConfig
import app.auth.provider.AuthHelper

class GoogleSignInProvider(activity: Activity) : AuthHelper(activity) {

    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Read only when sign-in finishes, so a later getToken call replaces the callback that gets
     * the token.
     */
    private var onGetToken: ((String) -> Unit)? = null

    object GoogleCompleteListener : OnCompleteListener<AuthResult> {
        override fun onComplete(task: Task<AuthResult>) {
            task.isSuccessful
        }
    }

    override fun getToken(signInType: String, onGetToken: ((String) -> Unit)?) {
        if (signInType != "google") return
        this.onGetToken = onGetToken
        val signInIntent: Intent = googleSignInClient.signInIntent
        activity.startActivityForResult(signInIntent, LoginConfig.GOOGLE_REQUEST_CODE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes, and any result that is not OK (such as a cancel), are ignored with
        // no callback or message.
        if (requestCode == LoginConfig.GOOGLE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val task = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // A null parsed result, or one that is not successful, ends the flow without any
            // callback.
            task?.let {
                val account = it.signInAccount
                if (it.isSuccess) {
                    val googleToken = account?.idToken
                    val googleCredential = GoogleAuthProvider.getCredential(googleToken, null)
                    firebaseAuth.signInWithCredential(googleCredential)
                        .addOnCompleteListener(GoogleCompleteListener)
                        .addOnCompleteListener { signIn ->
                            if (signIn.isSuccessful) googleToken?.let { token -> onGetToken?.invoke(token) }
                        }
                        .addOnFailureListener {
                            Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                        }
                }
            }
        }
    }

    override fun initManager(email: String, defaultWebClientId: String) {
        // requestIdToken with the web client ID is what makes account.idToken available in
        // onActivityResult. The email argument is not used.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(defaultWebClientId)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }
}
