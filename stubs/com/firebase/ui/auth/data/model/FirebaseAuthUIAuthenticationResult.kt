/* Stand-in for FirebaseUI Auth's sign-in result (firebase-ui-auth can't run here). */
package com.firebase.ui.auth.data.model

import com.firebase.ui.auth.IdpResponse

class FirebaseAuthUIAuthenticationResult(val resultCode: Int, val idpResponse: IdpResponse?)
