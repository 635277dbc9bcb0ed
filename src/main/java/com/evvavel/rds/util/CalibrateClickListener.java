/*
 * Routes a click to one of five static CalibrateFragment handlers by mode. Mode 0 calls
 * toggleCalibration, modes 1, 2 and 3 call applyPreset2170, applyPreset2200 and applyPreset2185,
 * and any other mode calls applyPreset2215. The modes do not follow the order of the numbers in
 * the preset names, so check the switch before reassigning modes.
 */
package com.evvavel.rds.util;

import android.view.View;

public final class CalibrateClickListener implements View.OnClickListener {

    public final int mode;
    public final CalibrateFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CalibrateFragment calibrateFragment = this.fragment;
        switch (this.mode) {
            case 0:
                CalibrateFragment.toggleCalibration(calibrateFragment);
                return;
            case 1:
                CalibrateFragment.applyPreset2170(calibrateFragment);
                return;
            case 2:
                CalibrateFragment.applyPreset2200(calibrateFragment);
                return;
            case 3:
                CalibrateFragment.applyPreset2185(calibrateFragment);
                return;
            // Any mode above 3 or below 0 lands here.
            default:
                CalibrateFragment.applyPreset2215(calibrateFragment);
                return;
        }
    }

    public CalibrateClickListener(CalibrateFragment calibrateFragment, int mode) {
        this.mode = mode;
        this.fragment = calibrateFragment;
    }
}
