/*
 * Long-click listener whose owner is typed Object so that one class serves two hosts. Variants 0
 * to 3 cast the owner to MainActivity, and any other value casts it to OpenRallyTagAdapter. Every
 * branch returns true, consuming the long press.
 */
package com.evvavel.rds;

import android.view.View;

import com.evvavel.rds.ort.OpenRallyTagAdapter;

public final class MainActivityLongClickListener implements View.OnLongClickListener {
    public final int variant;
    public final Object owner;

    /**
     * The owner must match the cast for its variant, or onLongClick throws ClassCastException.
     */
    public MainActivityLongClickListener(Object owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        Object owner = this.owner;
        switch (this.variant) {
            case 0:
                ((MainActivity) owner).toggleLockState();
                return true;
            case 1:
                MainActivity.updateIfAllowed((MainActivity) owner);
                return true;
            case 2:
                MainActivity.confirmSpeedZoneEnd((MainActivity) owner);
                return true;
            case 3:
                MainActivity.showOdoKeypadDialog((MainActivity) owner);
                return true;
            default:
                OpenRallyTagAdapter.invokeLexicon((OpenRallyTagAdapter) owner);
                return true;
        }
    }
}
