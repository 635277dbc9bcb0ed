/*
 * Reacts to a failed Play services task: code 0 shows a no-connection toast, and any other code
 * passes the exception to RoadbookLibrary.onTimeFetchFailed.
 */
package com.evvavel.rds

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class FailureListener(
    private val library: RoadbookLibrary,
    private val action: Int
) : OnFailureListener {

    override fun onFailure(p0: Exception) {
        when (this.action) {
            0 -> Toast.makeText(this.library.applicationContext, "No internet connection.", Toast.LENGTH_LONG).show()
            else -> RoadbookLibrary.onTimeFetchFailed(this.library, p0)
        }
    }
}
