package login.provider

import android.app.Activity
import android.content.Intent
import c.d.k_2
import c.d.o
import c.d.y0.p
import c.d.y0.r
import c.e.a.c.t.f_2
import c.e.a.c.t.m_2
import app.auth.session.i_2
import com.facebook.CallbackManager
import com.google.firebase.auth.FacebookAuthProvider
import app.auth.provider.AuthHelper

class FacebookSignInProvider(activity: Activity) : AuthHelper(activity) {

    private lateinit var facebookCallbackManager: CallbackManager
    private var onGetToken: ((String) -> Unit)? = null
    object FacebookCompleteListener : f_2<i_2> {
        override fun a(task: m_2<i_2>) {
            task.v()
        }
    }

    /**
     * Returns at once for any signInType other than "facebook", so a composite can forward every
     * request here. initManager must run first because facebookCallbackManager is lateinit.
     */
    override fun getToken(signInType: String, onGetToken: ((String) -> Unit)?) {
        if (signInType != "facebook") return
        this.onGetToken = onGetToken
        // Asks for the public_profile and email permissions.
        p.k().z(activity, listOf("public_profile", "email"))
        // A new callback object is registered on every call.
        p.k().K(facebookCallbackManager, object : k_2<r> {
            override fun onSuccess(result: r?) {
                // A null result or null token ends here without any report.
                result?.let {
                    it.a()?.let { accessToken ->
                        val credential = FacebookAuthProvider.getCredential(accessToken.w())
                        firebaseAuth.B(credential)
                            .e(FacebookCompleteListener)
                    }
                }
            }
            override fun a(exception: o?) {}
            override fun onCancel() {}
        })
    }

    /**
     * Passes every result on, whatever its request code. Throws if initManager has not run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager.a(requestCode, resultCode, data)
    }

    override fun initManager(email: String, defaultWebClientId: String) {
        facebookCallbackManager = CallbackManager.Factory.create()
    }
}
