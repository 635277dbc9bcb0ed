/*
 * On a long press, calls OpenRallyTagAdapter.shareLocation with the view holder, adapter and item
 * position captured when the listener was built.
 */
package com.evvavel.rds.ort;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final OpenRallyTagAdapter.ItemViewHolder holder;
    public final OpenRallyTagAdapter adapter;
    public final int position;

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        OpenRallyTagAdapter.shareLocation(this.holder, this.adapter, this.position);
        // Returning true consumes the long press, so it is not also handled as a click or a
        // context-menu request.
        return true;
    }

    public ItemLongClickListener(OpenRallyTagAdapter.ItemViewHolder itemViewHolder, OpenRallyTagAdapter openRallyTagAdapter, int position) {
        this.holder = itemViewHolder;
        this.adapter = openRallyTagAdapter;
        this.position = position;
    }
}
