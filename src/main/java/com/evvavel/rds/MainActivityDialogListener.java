/*
 * Dialog button listener whose variant picks the MainActivity effect of a click: 0 finishes the
 * activity, 1 turns live tracking off on the activity's roadbook, 2 to 4 call static handlers, and
 * any other value calls stopRecordingAndExit. The clicked dialog and the button id are not read.
 */
package com.evvavel.rds;

import android.content.DialogInterface;

public final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final MainActivity activity;

    public MainActivityDialogListener(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        switch (this.variant) {
            case 0: {
                mainActivity.finish();
                return;
            }
            case 1: {
                // getRoadbook() must return a non-null roadbook here, or this call throws
                // NullPointerException.
                mainActivity.getRoadbook().setLiveTracking(false);
                return;
            }
            case 2:
                MainActivity.onOdoDialogDismissed(mainActivity);
                return;
            case 3:
                MainActivity.clearResetOdoDialogOpen(mainActivity);
                return;
            case 4:
                MainActivity.triggerSOS(mainActivity);
                return;
            default:
                MainActivity.stopRecordingAndExit(mainActivity);
                return;
        }
    }
}
