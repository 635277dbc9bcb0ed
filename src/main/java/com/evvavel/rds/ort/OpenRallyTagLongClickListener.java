/*
 * Long-press handler for an adapter item. Mode 0 calls displayOdometer and any other mode calls
 * adjustOdometer, each with the adapter and the position stored at construction. Both branches
 * return true, so the long press is always consumed.
 */
package com.evvavel.rds.ort;

import android.view.View;

public final class OpenRallyTagLongClickListener implements View.OnLongClickListener {

    public final int mode;
    public final OpenRallyTagAdapter adapter;
    public final int position;

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                OpenRallyTagAdapter.displayOdometer(this.adapter, this.position);
                return true;
            default:
                OpenRallyTagAdapter.adjustOdometer(this.adapter, this.position);
                return true;
        }
    }

    public OpenRallyTagLongClickListener(OpenRallyTagAdapter openRallyTagAdapter, int position, int mode) {
        this.mode = mode;
        this.adapter = openRallyTagAdapter;
        this.position = position;
    }
}
