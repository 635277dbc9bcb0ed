/*
 * Stand-in for Firebase Auth (firebase-auth is not served here; sign-in is a service that isn't rebuilt): local
 * accounts kept in memory, one per email, and the signed-in user. The stand-in sign-in screen of FirebaseUI
 * (com.firebase.ui.auth.SignInActivity) signs in through [signInLocally]: a Google sign-in counts as verified, an
 * Email one starts unverified.
 */
package com.google.firebase.auth

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    private val accounts = HashMap<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    /** The stand-in's own entry, used by its sign-in screen: signs in the account of [email] with the provider
     *  ("google.com" or "password"), creating it on first use. */
    fun signInLocally(email: String, providerId: String): FirebaseUser {
        // The uid is a name-based UUID of the email, so an address always gets the same uid;
        // Firebase assigns random ones.
        val user = accounts.getOrPut(email) { FirebaseUser(UUID.nameUUIDFromBytes(email.toByteArray()).toString(), email) }
        user.addProvider(providerId)
        currentUser = user
        return user
    }

    fun signOut() {
        currentUser = null
    }

    /** No mail leaves this machine: the mail is written to the log. */
    fun sendPasswordResetEmail(email: String): Task<Void> {
        Log.i("FirebaseAuth", "stand-in: password reset mail for $email")
        return Tasks.forResult(null)
    }

    internal fun delete(user: FirebaseUser) {
        accounts.remove(user.email)
        if (currentUser === user) signOut()
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    private val providers = ArrayList<UserInfo>()

    var isEmailVerified: Boolean = false
        private set

    val providerData: List<UserInfo>
        get() = providers

    internal fun addProvider(providerId: String) {
        if (providers.none { it.providerId == providerId }) providers.add(ProviderInfo(providerId))
        // Google vouches for its addresses; an email/password account stays unverified (no mail is sent)
        if (providerId == "google.com") isEmailVerified = true
    }

    fun sendEmailVerification(): Task<Void> {
        Log.i("FirebaseAuth", "stand-in: verification mail for $email")
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        FirebaseAuth.getInstance().delete(this)
        return Tasks.forResult(null)
    }

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult("local:$uid"))

    private class ProviderInfo(override val providerId: String) : UserInfo
}

interface UserInfo {
    val providerId: String
}

class GetTokenResult internal constructor(val token: String?)
