/*
 * Task cancellation listener whose behaviour is picked by an integer variant: variant 0 writes a
 * debug log line on cancellation, and every other variant ignores it.
 */
package com.evvavel.rds;

import android.util.Log;

import com.google.android.gms.tasks.OnCanceledListener;

public final class CancelLogListener implements OnCanceledListener {
    public final int variant;

    public CancelLogListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onCanceled() {
        switch (this.variant) {
            case 0:
                Log.d("TP-RB_DETAIL", "canceled");
                return;
            default:
                return;
        }
    }
}
