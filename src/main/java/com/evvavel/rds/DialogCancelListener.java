/*
 * Dialog button listener chosen by an integer variant. Only variant 1 does anything, calling
 * cancel() on the clicked dialog; variants 0, 2 and any other value return without touching the
 * dialog.
 */
package com.evvavel.rds;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int variant;

    public DialogCancelListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.variant) {
            case 0: {
                return;
            }
            case 1: {
                dialogInterface.cancel();
                return;
            }
            case 2: {
                return;
            }
            default:
                return;
        }
    }
}
