/*
 * Handles a failed task for a RoadbookDetail screen in one of three ways picked by mode. Mode 0
 * toasts that the purchase could not be validated and hides the loading bar. Mode 1 shows a red
 * "Unauthorized" snackbar and closes the detail. Any other value hands the exception to the
 * detail's handleError.
 */
package com.evvavel.rds

import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.snackbar.Snackbar

class DetailFailureListener(private val detail: RoadbookDetail, private val mode: Int): OnFailureListener{
    override fun onFailure(e: Exception) {
        if(mode == 0){
            Toast.makeText(detail.applicationContext, "Purchase could not be validated.", Toast.LENGTH_LONG).show()
            detail.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
        }else if(mode == 1){
            val snack = Snackbar.make(detail.findViewById<View>(R.id.roadbookDetail), "Unauthorized", Snackbar.LENGTH_LONG)
            snack.setBackgroundTint(Color.RED)
            snack.setTextColor(Color.WHITE)
            snack.show()
            detail.closeDetail()
        } else {
            detail.handleError(e)
        }
    }
}
