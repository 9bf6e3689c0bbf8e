/*
 * Runs Facebook and Google sign-in from a process-wide singleton. It turns each provider's token
 * into a Firebase credential and reports the outcome through a LoginResultListener. Each flow has
 * two halves: signInWithFacebook or signInWithGoogle launches the provider's screen, and the host
 * activity must forward its activity result to onFacebookActivityResult or onGoogleActivityResult.
 * The logout methods act only on the provider SDKs.
 */
package login.provider

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager as FacebookLoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.AuthResult
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import login.config.LoginConfig

object LoginManager {
    /**
     * Taken once, when the object is first used, and shared by every sign-in.
     */
    private var firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var facebookCallbackManager: CallbackManager

    /**
     * token is the Facebook access token or the Google ID token, not a Firebase token. email comes
     * from the Firebase user.
     */
    interface LoginResultListener {
        fun onLoginSuccess(token: String, email: String)
        fun onLoginFailure()
    }

    /**
     * Reports through the task listener. The error and cancel callbacks report a failure.
     */
    private class FacebookLoginCallback(
        private val onLoginResultListener: LoginResultListener
    ) : FacebookCallback<LoginResult> {

        /**
         * A null result or a null access token ends here, and the listener is called for neither
         * success nor failure.
         */
        override fun onSuccess(result: LoginResult?) {
            result?.let { loginResult ->
                val accessToken = loginResult.accessToken

                accessToken?.let { token ->
                    val credential = FacebookAuthProvider.getCredential(token.token)
                    val auth = FirebaseAuth.getInstance()
                    // Read before firebaseAuth.B's listener runs, so it reflects the user at this
                    // moment. With no user, user?.email.toString() yields "null".
                    val user = auth.currentUser
                    // The same token.token value used for the credential is what onLoginSuccess
                    // receives.
                    val idToken = token.token

                    firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                            override fun onComplete(task: Task<AuthResult>) {
                                if (task.isSuccessful) {
                                    // A missing user or email reaches onLoginSuccess as the text
                                    // "null", because toString runs on the nullable chain.
                                    onLoginResultListener.onLoginSuccess(idToken, task.result?.user?.email.toString())
                                } else {
                                    onLoginResultListener.onLoginFailure()
                                }
                            }
                        })
                }
            }
        }

        override fun onError(exception: FacebookException) {
            onLoginResultListener.onLoginFailure()
        }

        override fun onCancel() {
            onLoginResultListener.onLoginFailure()
        }
    }

    /**
     * When task.isSuccessful is false, a warning is logged and onLoginFailure is called.
     */
    private class CredentialCompleteListener(
        private val onLoginResultListener: LoginResultListener,
        private val token: String,
        private val user: FirebaseUser?
    ) : OnCompleteListener<AuthResult> {
        override fun onComplete(task: Task<AuthResult>) {
            if (task.isSuccessful) {
                // token is whatever the caller passed: for Google, the ID token or an empty
                // string. The email follows the same "null" text rule as the Facebook callback.
                onLoginResultListener.onLoginSuccess(token, task.result?.user?.email.toString())
            } else {
                Log.w("LoginManager","signInWithCredential:exception : ${task.exception}")
                onLoginResultListener.onLoginFailure()
            }
        }
    }

    /**
     * A failed task also reaches the complete listener, which reports onLoginFailure, so this
     * listener only adds a log line.
     */
    private object CredentialFailureListener : OnFailureListener {
        override fun onFailure(e: Exception) {
            Log.w("LoginManager", "signInWithCredential:failure : ${e.message}")
        }
    }

    /**
     * Launches Facebook login and registers FacebookLoginCallback on a fresh callback manager that
     * replaces any earlier one. The result is delivered only after the activity forwards it to
     * onFacebookActivityResult.
     */
    fun signInWithFacebook(activity: Activity, onResultListener: LoginResultListener) {
        facebookCallbackManager = CallbackManager.Factory.create()
        FacebookLoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))

        FacebookLoginManager.getInstance().registerCallback(facebookCallbackManager, FacebookLoginCallback(onResultListener))
    }

    /**
     * Must be called from the activity's onActivityResult after signInWithFacebook, because that
     * call creates the lateinit manager.
     */
    fun onFacebookActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds a new client on each call. The outcome comes back only when the activity passes its
     * result to onGoogleActivityResult along with a listener, since none is stored here.
     */
    fun signInWithGoogle(activity: Activity, defaultWebClientId: String, onResultListener: LoginResultListener) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(defaultWebClientId)
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(activity, gso)
        val signInIntent: Intent = googleSignInClient.signInIntent

        activity.startActivityForResult(signInIntent, LoginConfig.GOOGLE_REQUEST_CODE)
    }

    /**
     * Can be called for every activity result, because codes other than GOOGLE_REQUEST_CODE are
     * ignored. With code 200 and RESULT_CANCELED, onLoginFailure fires. With RESULT_OK, a
     * successful parse goes on to Firebase and an unsuccessful one fails, while a null parse
     * reports nothing.
     */
    fun onGoogleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onResultListener: LoginResultListener) {
        if (requestCode == LoginConfig.GOOGLE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val task = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            task?.let {
                val account = it.signInAccount

                if (it.isSuccess) {
                    val user = FirebaseAuth.getInstance().currentUser
                    val googleCredential = GoogleAuthProvider.getCredential(account?.idToken, null)
                    // Without an ID token, the listener receives an empty string as the token.
                    val googleToken = account?.idToken ?: ""

                    firebaseAuth.signInWithCredential(googleCredential)
                        .addOnCompleteListener(CredentialCompleteListener(onResultListener, googleToken, user))
                        .addOnFailureListener(CredentialFailureListener)
                } else {
                    onResultListener.onLoginFailure()
                }
            }
        } else if (requestCode == LoginConfig.GOOGLE_REQUEST_CODE) {
            onResultListener.onLoginFailure()
        }
    }

    /**
     * Logs out of the Facebook SDK only; the Firebase user is not signed out here.
     */
    fun logOutFacebook() {
        FacebookLoginManager.getInstance().logOut()
    }

    /**
     * Builds a fresh client with the same sign-in options in order to sign out and revoke Google
     * access. Neither task's result is observed, and no Firebase sign-out is done here.
     */
    fun signOutGoogle(activity: Activity, defaultWebClientId: String) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(defaultWebClientId)
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(activity, gso)
        googleSignInClient.signOut()
        googleSignInClient.revokeAccess()
    }
}
