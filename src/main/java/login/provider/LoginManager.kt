package login.provider

import android.app.Activity
import android.content.Intent
import android.util.Log
import c.d.k_2
import c.d.o
import c.d.y0.p
import c.d.y0.r
import c.e.a.c.t.f_2
import c.e.a.c.t.g_2
import c.e.a.c.t.m_2
import app.auth.session.a0
import app.auth.session.i_2
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import login.config.LoginConfig

/**
 * Process-wide singleton. The Google client and Facebook callback manager are shared, so a new
 * sign-in replaces the state left by the last one.
 */
object LoginManager {
    /**
     * Fetched once, when the object is first used.
     */
    private var firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var facebookCallbackManager: CallbackManager

    /**
     * On success, callers get the token and the user's email text.
     */
    interface LoginResultListener {
        fun onLoginSuccess(token: String, email: String)
        fun onLoginFailure()
    }

    /**
     * Reports only through the task listener. The error and cancel callbacks notify no one.
     */
    private class FacebookLoginCallback(
        private val onLoginResultListener: LoginResultListener
    ) : k_2<r> {

        override fun onSuccess(result: r?) {
            result?.let { loginResult ->
                val accessToken = loginResult.a()

                accessToken?.let { token ->
                    val credential = FacebookAuthProvider.getCredential(token.w())
                    val auth = FirebaseAuth.getInstance()
                    // Read before firebaseAuth.B's listener runs, so it reflects the user at this
                    // moment. With no user, user?.w1().toString() yields "null".
                    val user = auth.m()
                    // The same token.w() value used for the credential is what onLoginSuccess
                    // receives.
                    val idToken = token.w()

                    firebaseAuth.B(credential)
                        .e(object : f_2<i_2> {
                            override fun a(task: m_2<i_2>) {
                                if (task.v()) {
                                    onLoginResultListener.onLoginSuccess(idToken, user?.w1().toString())
                                } else {
                                    onLoginResultListener.onLoginFailure()
                                }
                            }
                        })
                }
            }
        }

        override fun a(exception: o?) {
        }

        override fun onCancel() {
        }
    }

    /**
     * When task.v() is false, only a warning is logged and onLoginFailure is not called.
     */
    private class CredentialCompleteListener(
        private val onLoginResultListener: LoginResultListener,
        private val token: String,
        private val user: a0?
    ) : f_2<i_2> {
        override fun a(task: m_2<i_2>) {
            if (task.v()) {
                onLoginResultListener.onLoginSuccess(token, user?.w1().toString())
            } else {
                Log.w("LoginManager","signInWithCredential:exception : ${task.q()}")
            }
        }
    }

    /**
     * Logs only; the LoginResultListener is not notified.
     */
    private object CredentialFailureListener : g_2 {
        override fun b(e: Exception) {
            Log.w("LoginManager", "signInWithCredential:failure : ${e.message}")
        }
    }

    /**
     * Replaces the callback manager on each call. onFacebookActivityResult uses that field, so
     * this must run first.
     */
    fun signInWithFacebook(activity: Activity, onResultListener: LoginResultListener) {
        facebookCallbackManager = CallbackManager.Factory.create()
        p.k().z(activity, listOf("public_profile", "email"))

        p.k().K(facebookCallbackManager, FacebookLoginCallback(onResultListener))
    }

    /**
     * Throws UninitializedPropertyAccessException if signInWithFacebook never ran.
     */
    fun onFacebookActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager.a(requestCode, resultCode, data)
    }

    /**
     * The result returns through onGoogleActivityResult under GOOGLE_REQUEST_CODE.
     */
    fun signInWithGoogle(activity: Activity, defaultWebClientId: String, onResultListener: LoginResultListener) {
        val gso = GoogleSignInOptions.a_2(GoogleSignInOptions.a)
            .e(defaultWebClientId)
            .c()
            .b()

        googleSignInClient = GoogleSignIn.getClient(activity, gso)
        val signInIntent: Intent = googleSignInClient.signInIntent

        activity.startActivityForResult(signInIntent, LoginConfig.GOOGLE_REQUEST_CODE)
    }

    fun onGoogleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onResultListener: LoginResultListener) {
        if (requestCode == LoginConfig.GOOGLE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val task = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            task?.let {
                val account = it.a()

                if (it.b()) {
                    // Captured before the Google credential sign-in finishes.
                    val user = FirebaseAuth.getInstance().m()
                    val googleCredential = GoogleAuthProvider.getCredential(account?.idToken, null)
                    // Falls back to an empty token when the account or its idToken is null.
                    val googleToken = account?.idToken ?: ""

                    firebaseAuth.B(googleCredential)
                        .e(CredentialCompleteListener(onResultListener, googleToken, user))
                        .h(CredentialFailureListener)
                }
            }
        }
    }

    fun logOutFacebook() {
        p.k().D()
    }

    /**
     * Builds a fresh client from the same options, so this works without an earlier
     * signInWithGoogle.
     */
    fun signOutGoogle(activity: Activity, defaultWebClientId: String) {
        val gso = GoogleSignInOptions.a_2(GoogleSignInOptions.a)
            .e(defaultWebClientId)
            .c()
            .b()

        googleSignInClient = GoogleSignIn.getClient(activity, gso)
        googleSignInClient.i()
        googleSignInClient.M()
    }
}
