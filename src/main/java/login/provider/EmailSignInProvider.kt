package login.provider

import android.app.Activity
import android.content.Intent
import c.e.a.c.t.f_2
import c.e.a.c.t.m_2
import c.e.a.c.t.g_2
import app.auth.session.i_2
import app.auth.session.ActionCodeSettings
import app.auth.provider.AuthHelper

class EmailSignInProvider(activity: Activity) : AuthHelper(activity) {

    /**
     * Stateless singleton, so one instance serves every email sign-in call.
     */
    object EmailCompleteListener : f_2<i_2> {
        override fun a(task: m_2<i_2>) {
            task.v()
        }
    }
    object EmailFailureListener : g_2 {
        override fun b(e: Exception) {

        }
    }

    object PasswordResetCompleteListener : f_2<Void> {
        override fun a(task: m_2<Void>) {
            task.v()
        }
    }
    /**
     * Acts only when the launching intent's data passes firebaseAuth.r; signInType is not checked,
     * so this runs for every request.
     */
    override fun getToken(signInType: String, onGetToken: ((String) -> Unit)?) {
        val intent = activity.intent
        // If the intent has no data, toString() on null gives the text "null".
        val emailLink = intent.data.toString()
        if (firebaseAuth.r(emailLink)) {
            val email =  ""
            firebaseAuth.E(email, emailLink)
                .e(EmailCompleteListener)
                .h(EmailFailureListener)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Sends the built settings with the given email through firebaseAuth.w.
     */
    override fun initManager(email: String, defaultWebClientId: String) {
        val auth = ActionCodeSettings.newBuilder()
            .j("")
            .h(true)
            .f(activity.applicationContext.packageName, false, null)
            .build()
        firebaseAuth.w(email, auth)
            .e(PasswordResetCompleteListener)
    }
}
