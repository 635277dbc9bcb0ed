/*
 * Touch listener with two roles picked by variant. Variant 0 lets MainActivity.isConfigBlocked
 * decide whether the touch is consumed. Any other variant treats the owner as a TapTracker and
 * times finger releases.
 */
package com.evvavel.rds;

import android.view.MotionEvent;
import android.view.View;

import touch.TapTracker;

public final class MainActivityTouchListener implements View.OnTouchListener {
    public final int variant;
    public final Object owner;

    public MainActivityTouchListener(Object owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.variant) {
            case 0:
                return MainActivity.isConfigBlocked((MainActivity) this.owner);
            default:
                TapTracker tracker = (TapTracker) this.owner;
                tracker.getClass();
                // Only ACTION_UP is timed. onTap runs with quickTap false when releases are 450 ms
                // apart, and true when they are 120 ms apart, because the previous release left
                // quickTap true.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // a release outside 0..300 ms after the previous one is not a quick repeat
                    long elapsed = System.currentTimeMillis() - tracker.lastTapTime;
                    if (elapsed < 0 || elapsed > 300) {
                        tracker.quickTap = false;
                    }
                    tracker.onTap();
                    tracker.quickTap = true;
                    tracker.lastTapTime = System.currentTimeMillis();
                }
                // Returning false leaves the event unconsumed, so the view still handles it.
                return false;
        }
    }
}
