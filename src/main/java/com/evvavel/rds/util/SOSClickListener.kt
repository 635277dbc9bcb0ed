package com.evvavel.rds.util

import android.view.View

import com.evvavel.rds.DialogCancelListener
import com.evvavel.rds.MainActivity
import com.evvavel.rds.MainActivityDialogListener
import com.evvavel.rds.R

class SOSClickListener(private val fragment: SOSFragment, private val action:Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Actions 0 and 1 send an SOS of the given kind, 2 opens the shake-to-open dialog, and any
        // other value closes the SOS fragment.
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
                val dialog = b2.b_2(mainActivity, R.style.rdsAlertDialog)
                (dialog.b as g.d_2).d = mainActivity.applicationContext.getString(R.string.shakeToOpen)
                (dialog.b as g.d_2).f = mainActivity.applicationContext.getString(R.string.shakeToOpenHint)
                // Confirming hands action 4 to the activity; cancelling does nothing further here.
                dialog.m(mainActivity.applicationContext.getString(R.string.rds_ok), MainActivityDialogListener(mainActivity, 4))
                    .l(mainActivity.applicationContext.getString(R.string.Cancel), DialogCancelListener(0))
                dialog.j()
            }

            else -> {
                //close the sos fragment
                val mainActivity: MainActivity = fragment.activity as MainActivity
                mainActivity.closeSOSFragment()
            }
        }
    }
}
