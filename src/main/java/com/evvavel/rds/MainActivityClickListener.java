/*
 * Click listener that routes a tap to one MainActivity action chosen by the variant set at
 * construction. Variants 0 and 1 call the instance methods that move the odometer backward or
 * forward, each with an argument of 1. Variants 2 to 6 call static helpers for scrolling up or
 * down, resetting the partial odometer, the speed limit and the SOS fragment.
 */
package com.evvavel.rds;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int variant;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.variant) {
            case 0: {
                mainActivity.adjustOdometerBackward(1);
                return;
            }
            case 1: {
                mainActivity.adjustOdometerForward(1);
                return;
            }
            case 2:
                MainActivity.handleScrollUp(mainActivity);
                return;
            case 3:
                MainActivity.handleScrollDown(mainActivity);
                return;
            case 4:
                MainActivity.resetPartialOdo(mainActivity);
                return;
            case 5:
                MainActivity.showSpeedLimit(mainActivity);
                return;
            case 6:
                MainActivity.showSosFragment(mainActivity);
                return;
            // Variant 7 and any value outside 0 to 6 fall through to showGpsAccuracy.
            default:
                MainActivity.showGpsAccuracy(mainActivity);
                return;
        }
    }
}
