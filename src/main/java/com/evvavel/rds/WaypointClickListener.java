package com.evvavel.rds;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The waypoint list's buttons. Actions 0 and 3 add a waypoint where the rider stands (set before and
 * after the list first resumes), 1 abandons the route (its owner only), 2 asks before resetting it.
 */
public final class WaypointClickListener implements View.OnClickListener {
    public final WaypointListFragment fragment;
    public final int action;

    public WaypointClickListener(WaypointListFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // requireActivity throws IllegalStateException when the fragment is detached. The cast
        // requires MainActivity to host this fragment.
        MainActivity activity = (MainActivity) fragment.requireActivity();
        switch (action) {
            case 1:
                MainActivity.abandonRoute(activity);
                // Reloaded right after the abandon so the list shows the route's new state.
                fragment.refreshWaypoints();
                return;
            case 2:
                // Nothing is reset here. The reset runs only when DialogClickListener mode 0 gets
                // OK, and Cancel just closes the dialog.
                new MaterialAlertDialogBuilder(activity, R.style.MyAlertDialogTheme)
                        .setTitle("RESET ROUTE?")
                        .setPositiveButton(R.string.rds_ok, new DialogClickListener(fragment, 0))
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
                return;
            // Every action except 1 and 2 lands here, including 0 and 3.
            default:
                MainActivity.addWaypointHere(activity);
        }
    }
}
