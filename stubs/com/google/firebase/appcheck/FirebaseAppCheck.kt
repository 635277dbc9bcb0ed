/* Stand-in for Firebase App Check (firebase-appcheck is not served here): installing a provider does nothing, as
 * the local backend checks no app attestation. */
package com.google.firebase.appcheck

class FirebaseAppCheck private constructor() {
    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {}

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}

interface AppCheckProviderFactory
