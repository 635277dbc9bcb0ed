/*
 * Calls MainActivity.displayResultsFile with no file and with the boolean fixed at construction,
 * so each instance always passes the same flag. The clicked view is not used.
 */
package com.evvavel.rds;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final boolean flag;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        boolean flag = this.flag;
        mainActivity.displayResultsFile(null, flag);
    }

    public ToggleClickListener(MainActivity mainActivity, boolean flag) {
        this.activity = mainActivity;
        this.flag = flag;
    }
}
