/* Stand-in for FirebaseUI Auth's error codes and sign-in response (firebase-ui-auth can't run here): the stand-in
 * sign-in screen reports no errors, so a response carries none. */
package com.firebase.ui.auth

object ErrorCodes {
    const val NO_NETWORK = 1
}

class FirebaseUiException(val errorCode: Int, message: String) : Exception(message)

class IdpResponse internal constructor(val error: FirebaseUiException?)
