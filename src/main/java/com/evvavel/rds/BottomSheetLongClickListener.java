/*
 * Hands a long click to MainActivity.resumeAndExpandSheet with the activity, fragment and
 * bottom-sheet behavior captured at construction, then reports the long click as consumed.
 */
package com.evvavel.rds;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;
    public final androidx.fragment.app.Fragment component;
    public final BottomSheetBehavior behavior;

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        MainActivity.resumeAndExpandSheet(this.activity, this.component, this.behavior);
        // Returning true marks the long press as handled, so the view does not also perform a
        // click or show a context menu for it.
        return true;
    }

    public BottomSheetLongClickListener(MainActivity mainActivity, androidx.fragment.app.Fragment component, BottomSheetBehavior bottomSheetBehavior) {
        this.activity = mainActivity;
        this.component = component;
        this.behavior = bottomSheetBehavior;
    }
}
