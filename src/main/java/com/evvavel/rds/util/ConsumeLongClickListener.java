/*
 * Long-click listener that only returns true, so the long press is consumed and no click or
 * context menu follows it.
 */
package com.evvavel.rds.util;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {

    public ConsumeLongClickListener() {
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return true;
    }
}
