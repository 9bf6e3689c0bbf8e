/*
 * Forwards every AuthHelper call to a Google, a Facebook and an email provider, in that order, all
 * built on the same activity. initManager must run before the other calls, because it creates the
 * Google client and the Facebook callback manager that they use.
 */
package login.provider

import android.app.Activity
import android.content.Intent
import app.auth.provider.AuthHelper

class CompositeSignInProvider(activity: Activity) : AuthHelper(activity) {

    private val googleProvider = GoogleSignInProvider(activity)
    private val facebookProvider = FacebookSignInProvider(activity)
    private val emailProvider = EmailSignInProvider(activity)

    /**
     * The Google and Facebook providers act only when signInType is "google" or "facebook". The
     * email provider ignores the type and checks the activity's intent instead.
     */
    override fun getToken(signInType: String, onGetToken: ((String) -> Unit)?) {
        googleProvider.getToken(signInType, onGetToken)
        facebookProvider.getToken(signInType, onGetToken)
        emailProvider.getToken(signInType, onGetToken)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googleProvider.onActivityResult(requestCode, resultCode, data)
        facebookProvider.onActivityResult(requestCode, resultCode, data)
        emailProvider.onActivityResult(requestCode, resultCode, data)
    }

    override fun initManager(email: String, defaultWebClientId: String) {
        googleProvider.initManager(email, defaultWebClientId)
        facebookProvider.initManager(email, defaultWebClientId)
        emailProvider.initManager(email, defaultWebClientId)
    }

}
