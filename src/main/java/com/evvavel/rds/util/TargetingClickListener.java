/*
 * Steps the TargetingFragment through waypoints on a click. Mode 0 calls goToPreviousWaypoint and
 * any other mode calls goToNextWaypoint, both as instance calls on the stored fragment. The
 * clicked view is not used.
 */
package com.evvavel.rds.util;

import android.view.View;

public final class TargetingClickListener implements View.OnClickListener {

    public final int mode;
    public final TargetingFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.goToPreviousWaypoint();
                return;
            default:
                this.fragment.goToNextWaypoint();
                return;
        }
    }

    public TargetingClickListener(TargetingFragment targetingFragment, int mode) {
        this.mode = mode;
        this.fragment = targetingFragment;
    }
}
