package com.evvavel.rds;

import android.view.View;

/** Leaves a button that must not act on clicks inert. */
public final class DisabledClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
