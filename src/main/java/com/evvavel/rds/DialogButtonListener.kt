/*
 * Handles a dialog button press by running the step chosen by the action code given at
 * construction: an update check, sign-in, sign-out, a password reset, one of two delete-account
 * dialogs, or account deletion. Codes 7 and 9 do the same work: delete the user's data through the
 * shared DataSource, delete the Firebase user, then restart the activity. Code 8 and any unlisted
 * code only show a cancellation toast. Branches that read currentUser assert that it is non-null,
 * so they belong only on dialogs shown to a signed-in user.
 */
package com.evvavel.rds

import android.content.DialogInterface
import android.widget.Toast
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.evvavel.rds.data.DataSourceManager

class DialogButtonListener(
    private val library: RoadbookLibrary,
    private val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface, p1: Int) {
        when (this.action) {
            0 -> RoadbookLibrary.checkForAppUpdate(this.library)
            1 -> this.library.launchSignIn()
            2 -> this.library.signOutUser(false)
            3 -> {
                // The reset request runs asynchronously, and the toast appears at once without
                // waiting for its result.
                Firebase.auth.sendPasswordResetEmail(Firebase.auth.currentUser!!.email!!)
                Toast.makeText(this.library.applicationContext, "Reset link sent to your email.", Toast.LENGTH_LONG).show()
            }
            4 -> RoadbookLibrary.showDeleteAccountDialogLegacy(this.library)
            5 -> this.library.signOutUser(false)
            6 -> RoadbookLibrary.showDeleteAccountDialog(this.library)
            7 -> {
                // The data deletion is requested first, using the uid, before the delete call on
                // the user.
                val dataSource = DataSourceManager.getDataSource(this.library.applicationContext)
                dataSource.deleteUserData(Firebase.auth.currentUser!!.uid)
                Firebase.auth.currentUser!!.delete()

                // The restart follows right after both requests are issued, without waiting for
                // either to finish.
                this.library.restartActivity(true)
            }
            8 -> Toast.makeText(this.library.applicationContext, "Account deletion cancelled.", Toast.LENGTH_LONG).show()
            9 -> {
                val dataSource = DataSourceManager.getDataSource(this.library.applicationContext)
                dataSource.deleteUserData(Firebase.auth.currentUser!!.uid)
                Firebase.auth.currentUser!!.delete()

                this.library.restartActivity(true)
            }
            else -> Toast.makeText(this.library.applicationContext, "Account deletion cancelled.", Toast.LENGTH_LONG).show()
        }

    }
}
