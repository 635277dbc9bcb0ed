/*
 * Routes a view click to one of four static MainActivity handlers, each given the stored activity
 * and bottom-sheet behavior. The integer mode set at construction picks the handler. All three
 * fields are final, so an instance always dispatches the same way, and a separate instance is
 * needed for each mode.
 */
package com.evvavel.rds;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final BottomSheetBehavior behavior;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BottomSheetBehavior bottomSheetBehavior = this.behavior;
        MainActivity mainActivity = this.activity;
        // Modes 0, 1 and 2 are matched exactly. Any other value, negatives included, falls to
        // expandSheetOnConfigCheck.
        switch (this.mode) {
            case 0:
                MainActivity.expandSheetIfEnabled(mainActivity, bottomSheetBehavior);
                return;
            case 1:
                MainActivity.expandWaypointSheet(mainActivity, bottomSheetBehavior);
                return;
            case 2:
                MainActivity.expandSheet(mainActivity, bottomSheetBehavior);
                return;
            default:
                MainActivity.expandSheetOnConfigCheck(mainActivity, bottomSheetBehavior);
                return;
        }
    }

    public BottomSheetClickListener(MainActivity mainActivity, BottomSheetBehavior bottomSheetBehavior, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.behavior = bottomSheetBehavior;
    }
}
