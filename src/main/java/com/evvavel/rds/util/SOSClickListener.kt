/*
 * Maps the SOS screen's buttons to behaviour chosen by a constructor integer. Actions 0 and 1 send
 * an SOS of the medical or the mechanical kind. Action 2 opens a confirmation dialog for
 * shake-to-open, and any other value closes the SOS fragment through the activity. The hosting
 * activity must be a MainActivity, since action 2 and the else branch cast to it directly.
 */
package com.evvavel.rds.util

import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.evvavel.rds.DialogCancelListener
import com.evvavel.rds.MainActivity
import com.evvavel.rds.MainActivityDialogListener
import com.evvavel.rds.R

class SOSClickListener(private val fragment: SOSFragment, private val action:Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                //send SOS
                fragment.sendSos("medical")
            }

            1 -> {
                //send SOS
                fragment.sendSos("mechanical")
            }

            2 -> {
                //start shake to open dialog
                val mainActivity: MainActivity = fragment.activity as MainActivity
                // The dialog is themed with the activity as its context, while its strings are
                // read through applicationContext.
                val dialog = MaterialAlertDialogBuilder(mainActivity, R.style.rdsAlertDialog)
                dialog.setTitle(mainActivity.applicationContext.getString(R.string.shakeToOpen))
                dialog.setMessage(mainActivity.applicationContext.getString(R.string.shakeToOpenHint))
                // Confirming hands action 4 to the activity; cancelling puts the choices back before an SOS is sent.
                dialog.setPositiveButton(mainActivity.applicationContext.getString(R.string.rds_ok), MainActivityDialogListener(mainActivity, 4))
                    .setNegativeButton(mainActivity.applicationContext.getString(R.string.Cancel), DialogCancelListener(1))
                    .setOnCancelListener { fragment.showChoices() }
                // Dismissing with back or a tap outside runs the cancel listener, not the negative
                // button's listener.
                dialog.show()
            }

            else -> {
                //close the sos fragment
                val mainActivity: MainActivity = fragment.activity as MainActivity
                mainActivity.closeSOSFragment()
            }
        }
    }
}
