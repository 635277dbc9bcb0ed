/*
 * Stand-in for FirebaseUI Auth (firebase-ui-auth can't run without firebase-auth, which is not served here): the
 * sign-in intent builder opens the stand-in sign-in screen [SignInActivity]; sign-out and delete act on the Auth
 * stand-in's local accounts.
 */
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {
    fun createSignInIntentBuilder(): SignInIntentBuilder = SignInIntentBuilder()

    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().signOut()
        // The returned task is already complete; FirebaseUI's completes only after its
        // asynchronous sign-out.
        return Tasks.forResult(null)
    }

    fun delete(context: Context): Task<Void> =
        FirebaseAuth.getInstance().currentUser?.delete() ?: Tasks.forException(IllegalStateException("No user signed in"))

    class IdpConfig private constructor(val providerId: String) {
        class GoogleBuilder {
            fun build(): IdpConfig = IdpConfig("google.com")
        }

        class EmailBuilder {
            fun build(): IdpConfig = IdpConfig("password")
        }
    }

    class SignInIntentBuilder internal constructor() {
        private val intent = Intent(FirebaseApp.getInstance().applicationContext, SignInActivity::class.java)

        fun setAvailableProviders(idpConfigs: List<IdpConfig>): SignInIntentBuilder = apply {
            intent.putStringArrayListExtra(SignInActivity.EXTRA_PROVIDERS, ArrayList(idpConfigs.map { it.providerId }))
        }

        /** There is no Smart Lock (saved credentials) here. */
        fun setIsSmartLockEnabled(enabled: Boolean): SignInIntentBuilder = this

        fun setTosAndPrivacyPolicyUrls(tosUrl: String, privacyPolicyUrl: String): SignInIntentBuilder = apply {
            intent.putExtra(SignInActivity.EXTRA_TOS, tosUrl).putExtra(SignInActivity.EXTRA_PRIVACY, privacyPolicyUrl)
        }

        fun setLogo(logo: Int): SignInIntentBuilder = apply { intent.putExtra(SignInActivity.EXTRA_LOGO, logo) }

        fun setTheme(theme: Int): SignInIntentBuilder = apply { intent.putExtra(SignInActivity.EXTRA_THEME, theme) }

        fun build(): Intent = intent
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
