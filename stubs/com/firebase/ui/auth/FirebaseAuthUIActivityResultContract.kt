/* Stand-in for FirebaseUI Auth's activity result contract (firebase-ui-auth can't run here): launches the
 * stand-in sign-in screen; a screen left without signing in gives no response, as FirebaseUI's does. */
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult

class FirebaseAuthUIActivityResultContract : ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    /**
     * Any returned intent gives an error-free response; FirebaseUI reads the response from the
     * intent.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): FirebaseAuthUIAuthenticationResult =
        FirebaseAuthUIAuthenticationResult(resultCode, if (intent == null) null else IdpResponse(null))
}
