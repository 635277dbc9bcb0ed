/*
 * Click listener that maps 30 settings controls to SettingsFragment handlers through one integer
 * variant fixed at construction. Each branch calls a static handler with the fragment and the
 * stored target view, and the view passed to onClick is never read. Variants 0 to 28 each have
 * their own handler, and any other value goes to onOneDecimalOdoClick. Further settings handlers
 * are dispatched by SettingsOptionClickListener, which numbers its own variants from 0.
 */
package com.evvavel.rds;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final int variant;
    public final SettingsFragment fragment;
    /**
     * Given to every handler as its second argument, in place of the clicked view.
     */
    public final View target;

    /**
     * The variant number alone selects the handler, so renumbering the cases below changes which
     * setting each existing listener acts on.
     */
    public SettingsClickListener(SettingsFragment settingsFragment, View view, int variant) {
        this.variant = variant;
        this.fragment = settingsFragment;
        this.target = view;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        switch (this.variant) {
            // Variants 0 to 4 call the mode selectors one to five; mode six is handled by
            // SettingsOptionClickListener instead.
            case 0:
                SettingsFragment.onSelectModeOne(settingsFragment, this.target);
                return;
            case 1:
                SettingsFragment.onSelectModeTwo(settingsFragment, this.target);
                return;
            case 2:
                SettingsFragment.onSelectModeThree(settingsFragment, this.target);
                return;
            case 3:
                SettingsFragment.onSelectModeFour(settingsFragment, this.target);
                return;
            case 4:
                SettingsFragment.onSelectModeFive(settingsFragment, this.target);
                return;
            // Variants 5 to 15 call the visibility handlers for the odometer, cap, waypoint order,
            // partial odometer, clock, chrono, GPS accuracy, speed and waypoint arrow and bar,
            // with 12 going to onUseWheelSensorClick in between.
            case 5:
                SettingsFragment.onOdoVisibleClick(settingsFragment, this.target);
                return;
            case 6:
                SettingsFragment.onCapVisibleClick(settingsFragment, this.target);
                return;
            case 7:
                SettingsFragment.onWPOrdVisClick(settingsFragment, this.target);
                return;
            case 8:
                SettingsFragment.onShowPartialOdoClick(settingsFragment, this.target);
                return;
            case 9:
                SettingsFragment.onClockVisibleClick(settingsFragment, this.target);
                return;
            case 10:
                SettingsFragment.onChronoVisibleClick(settingsFragment, this.target);
                return;
            case 11:
                SettingsFragment.onGPSAccuracyVisibleClick(settingsFragment, this.target);
                return;
            case 12:
                SettingsFragment.onUseWheelSensorClick(settingsFragment, this.target);
                return;
            case 13:
                SettingsFragment.onSpeedVisibleClick(settingsFragment, this.target);
                return;
            case 14:
                SettingsFragment.onWPArrowVisibleClick(settingsFragment, this.target);
                return;
            case 15:
                SettingsFragment.onWPBarVisClick(settingsFragment, this.target);
                return;
            // Variants 16 to 28 continue with one handler per number, and the numbering must match
            // the values used wherever these listeners are created.
            case 16:
                SettingsFragment.onHideRBHundredsClick(settingsFragment, this.target);
                return;
            case 17:
                SettingsFragment.onHideRBHundredthsClick(settingsFragment, this.target);
                return;
            case 18:
                SettingsFragment.onAutoScrollSpeedClick(settingsFragment, this.target);
                return;
            case 19:
                SettingsFragment.onShowDegreeSymbolClick(settingsFragment, this.target);
                return;
            case 20:
                SettingsFragment.onShowWpDetailsClick(settingsFragment, this.target);
                return;
            case 21:
                SettingsFragment.onUseSensorsClick(settingsFragment, this.target);
                return;
            case 22:
                SettingsFragment.onAutoAcceptSkipClick(settingsFragment, this.target);
                return;
            case 23:
                SettingsFragment.onWpAutoTargetingClick(settingsFragment, this.target);
                return;
            case 24:
                SettingsFragment.onAutoAdjustOdoForWPClick(settingsFragment, this.target);
                return;
            case 25:
                SettingsFragment.onRevOdoClick(settingsFragment, this.target);
                return;
            case 26:
                SettingsFragment.onRevScrollClick(settingsFragment, this.target);
                return;
            case 27:
                SettingsFragment.onOrdinalVisibleClick(settingsFragment, this.target);
                return;
            case 28:
                SettingsFragment.onOnScreenButtonsClick(settingsFragment, this.target);
                return;
            // Variant 29 and any out-of-range number, negative ones included, end up here.
            default:
                SettingsFragment.onOneDecimalOdoClick(settingsFragment, this.target);
                return;
        }
    }
}
