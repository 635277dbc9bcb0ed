/*
 * Click listener whose onClick does nothing, so a click on its view is accepted but has no effect.
 */
package com.evvavel.rds;

import android.view.View;

public final class IgnoreClickListener implements View.OnClickListener {

    public IgnoreClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }
}
