/*
 * Routes one callback value to one of several handlers, chosen by the action code fixed at
 * construction, so a single class can serve as the listener for update checks, the
 * account-settings prompt, admin-flag results and time lookups. Each branch casts the payload to
 * the type it expects, so a mismatched action and payload throws ClassCastException. Every branch
 * that shows UI here first checks that the RoadbookLibrary activity is neither finishing nor
 * destroyed. Dialog buttons are wired to DialogButtonListener with codes that pick the follow-up
 * step.
 */
package com.evvavel.rds

import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.auth.ktx.auth
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.ktx.Firebase

class AccountCallback(
    private val library: RoadbookLibrary,
    private val action: Int
) : (Any?) -> Unit {

    /**
     * Actions 0, 1 and 4 expect an AppUpdateInfo, 2 and 5 a Long, and 3 an HttpsCallableResult;
     * any other code ignores p1 and starts listening for session changes.
     */
    override fun invoke(p1: Any?) {
        when (this.action) {
            0 -> RoadbookLibrary.handleInstallState(this.library, p1 as AppUpdateInfo)
            1 -> handleUpdateInfoLegacy(p1 as AppUpdateInfo)
            2 -> handleUserAuthState(p1 as Long)
            3 -> RoadbookLibrary.applyAdminFlag(this.library, p1 as HttpsCallableResult)
            4 -> RoadbookLibrary.handleUpdateInfo(this.library, p1 as AppUpdateInfo)
            5 -> RoadbookLibrary.onTimeReceived(this.library, p1 as Long)
            else -> RoadbookLibrary.listenForSessionChanges(this.library)
        }
    }

    private fun handleUpdateInfoLegacy(info: AppUpdateInfo) {
        // Only INSTALLED and CANCELED produce a toast; every other status is ignored.
        when (info.installStatus()) {
            InstallStatus.INSTALLED -> if (!this.library.isFinishing && !this.library.isDestroyed) {
                Toast.makeText(this.library.applicationContext, "Update installed successfully", Toast.LENGTH_SHORT).show()
            }
            InstallStatus.CANCELED -> if (!this.library.isFinishing && !this.library.isDestroyed) {
                Toast.makeText(this.library.applicationContext, "Update canceled", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds the account-settings dialog for one of three cases: signed out, signed in with a
     * password provider, or signed in without one.
     */
    private fun handleUserAuthState(timeMs: Long) {
        if (Firebase.auth.currentUser == null) {
            if (!this.library.isFinishing && !this.library.isDestroyed) {
                val b = MaterialAlertDialogBuilder(this.library, R.style.MyAlertDialogTheme)
                b.setTitle("ACCOUNT SETTINGS")
                b.setMessage("\nYour are not logged in.\n")
                // Code 1 in DialogButtonListener launches sign-in.
                b.setPositiveButton("LOGIN NOW", DialogButtonListener(this.library, 1))
                b.show()
            }
        } else {
            var isEmailProvider = false
            val providersCopy = Firebase.auth.currentUser!!.providerData.toTypedArray()
            for (p in providersCopy) {
                // "password" is the Firebase Auth provider id for email and password sign-in, and
                // the loop stops at the first match.
                if (p.providerId == "password") {
                    isEmailProvider = true
                    break
                }
            }
            if (isEmailProvider) {
                if (!this.library.isFinishing && !this.library.isDestroyed) {
                    val b = MaterialAlertDialogBuilder(this.library, R.style.MyAlertDialogTheme)
                    b.setTitle("ACCOUNT SETTINGS")
                    b.setMessage("\nYour are logged in as ${Firebase.auth.currentUser!!.email}\n\nVerified account: ${if (Firebase.auth.currentUser!!.isEmailVerified) "Yes" else "No"}")
                    // Codes 2, 3 and 4 lead to sign-out, a password reset email and the legacy
                    // delete-account dialog.
                    b.setPositiveButton("LOGOUT", DialogButtonListener(this.library, 2))
                    b.setNeutralButton("RESET PASSWORD", DialogButtonListener(this.library, 3))
                    b.setNegativeButton("DELETE ACCOUNT", DialogButtonListener(this.library, 4))
                    b.show()
                }
            } else {
                if (!this.library.isFinishing && !this.library.isDestroyed) {
                    val b = MaterialAlertDialogBuilder(this.library, R.style.MyAlertDialogTheme)
                    b.setTitle("ACCOUNT SETTINGS")
                    b.setMessage("\nYour are logged in as ${Firebase.auth.currentUser?.email}\n")
                    // Codes 5 and 6 sign out or open the other delete-account dialog; no reset
                    // button is offered because the account has no password provider.
                    b.setPositiveButton("LOGOUT", DialogButtonListener(this.library, 5))
                    b.setNegativeButton("DELETE ACCOUNT", DialogButtonListener(this.library, 6))
                    b.show()
                }
            }
        }
    }
}
