/*
 * Signs in to Firebase with a Facebook access token. initManager creates the callback manager, and
 * getToken starts the Facebook login and registers a callback on that manager. The activity's
 * onActivityResult must reach this provider so the manager can deliver the login result to that
 * callback. Calling getToken or onActivityResult before initManager fails on the uninitialized
 * lateinit manager.
 */
package login.provider

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager as FacebookLoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.facebook.CallbackManager
import com.google.firebase.auth.FacebookAuthProvider
import app.auth.provider.AuthHelper

class FacebookSignInProvider(activity: Activity) : AuthHelper(activity) {

    private lateinit var facebookCallbackManager: CallbackManager
    /**
     * Kept in a field so that the asynchronous callback reads whichever callback the latest
     * getToken call stored.
     */
    private var onGetToken: ((String) -> Unit)? = null
    object FacebookCompleteListener : OnCompleteListener<AuthResult> {
        override fun onComplete(task: Task<AuthResult>) {
            task.isSuccessful
        }
    }

    override fun getToken(signInType: String, onGetToken: ((String) -> Unit)?) {
        if (signInType != "facebook") return
        this.onGetToken = onGetToken
        // The login screen is launched before the callback is registered. The result only arrives
        // later through onActivityResult, so registration still happens before delivery.
        FacebookLoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
        FacebookLoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result or a null access token ends the flow with no callback and no
                // message.
                result?.let {
                    it.accessToken?.let { accessToken ->
                        val credential = FacebookAuthProvider.getCredential(accessToken.token)
                        // onGetToken receives the Facebook access token string, and only after
                        // Firebase sign-in succeeds.
                        firebaseAuth.signInWithCredential(credential)
                            .addOnCompleteListener(FacebookCompleteListener)
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) this@FacebookSignInProvider.onGetToken?.invoke(accessToken.token)
                            }
                            .addOnFailureListener {
                                Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                            }
                    }
                }
            }
            override fun onError(exception: FacebookException) {
                Toast.makeText(activity, exception.message, Toast.LENGTH_LONG).show()
            }
            // Cancelling shows nothing and calls no callback.
            override fun onCancel() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun initManager(email: String, defaultWebClientId: String) {
        facebookCallbackManager = CallbackManager.Factory.create()
    }
}
