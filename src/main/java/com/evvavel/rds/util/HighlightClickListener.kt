/*
 * Routes clicks from the highlight screen's buttons to the fragment, choosing the response by the
 * integer action fixed at construction. Actions 0 and 4 pick a drawing tool and 2 leaves the
 * screen. Action 3 undoes the last highlight through the activity, and 1 asks for confirmation
 * before erasing.
 */
package com.evvavel.rds.util

import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.evvavel.rds.DialogCancelListener
import com.evvavel.rds.DialogClickListener
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R

/**
 * Any action outside 0 to 4 falls to the else branch and selects colour 4.
 */
class HighlightClickListener(private val fragment: HighlightFragment, private val action:Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                fragment.selectBrush()
            }

            1 -> {
                //here show warning dialog and if answer is yes, erase all highlights
                val dialog = MaterialAlertDialogBuilder(fragment.requireContext(), R.style.rdsAlertDialog)
                dialog.setTitle("ERASE ALL HIGHLIGHTS")
                dialog.setMessage("This will clear all highlights for this roadbook.\n\nThis action is IRREVERSIBLE.\n\nProceed?")
                // The erase happens only when the positive button's listener runs with code 1;
                // showing the dialog changes nothing.
                dialog.setPositiveButton("ERASE HIGHLIGHTS", DialogClickListener(fragment, 1))
                    .setNegativeButton("NO, CANCEL", DialogCancelListener(3))
                dialog.show()
            }

            2 -> {
                fragment.exitToMain()
            }

            3 -> {
                // The cast throws unless the fragment is attached to a MainActivity.
                val activity = fragment.activity as MainActivity
                activity.dsOrt.undoLastHighlight()
                // The adapter is rebuilt after the undo so the notes are drawn again at the same
                // position.
                activity.rebuildAdapter()
            }

            4 -> {
                fragment.selectHighlighter()
            }

            else -> {
                fragment.onColor4Selected()
            }
        }
    }
}
