package app.auth.provider

import android.app.Activity
import android.content.Intent
import com.google.firebase.auth.FirebaseAuth

/**
 * Base of the sign-in providers: the activity they sign in from and the Firebase Auth instance
 * they hand the provider's credential to.
 */
abstract class AuthHelper(val activity: Activity) {

    val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

    abstract fun getToken(signInType: String, onGetToken: ((String) -> Unit)?)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    abstract fun initManager(email: String, defaultWebClientId: String)
}
