// Stand-in for com.google.firebase.auth.ktx (Firebase.auth): the default FirebaseAuth instance.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
