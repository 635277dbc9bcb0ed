package com.evvavel.rds;

import android.view.View;

/**
 * One listener class for 30 settings actions; variants 0 to 28 each pick a handler.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int variant;
    /**
     * The fragment and target view are passed unchanged to whichever handler the variant selects.
     */
    public final SettingsFragment fragment;
    public final View target;

    public SettingsClickListener(SettingsFragment settingsFragment, View view, int variant) {
        this.variant = variant;
        this.fragment = settingsFragment;
        this.target = view;
    }

    /**
     * The clicked view is ignored; handlers receive the target set at construction.
     */
    @Override
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        switch (this.variant) {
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
            case 5:
                SettingsFragment.onResetX1(settingsFragment, this.target);
                return;
            case 6:
                SettingsFragment.onResetP1(settingsFragment, this.target);
                return;
            case 7:
                SettingsFragment.onApplyN2(settingsFragment, this.target);
                return;
            case 8:
                SettingsFragment.onApplyC2(settingsFragment, this.target);
                return;
            case 9:
                SettingsFragment.onResetR1(settingsFragment, this.target);
                return;
            case 10:
                SettingsFragment.onResetQ1(settingsFragment, this.target);
                return;
            case 11:
                SettingsFragment.onApplyK1(settingsFragment, this.target);
                return;
            case 12:
                SettingsFragment.onToggleO2(settingsFragment, this.target);
                return;
            case 13:
                SettingsFragment.onApplyK2(settingsFragment, this.target);
                return;
            case 14:
                SettingsFragment.onApplyL2(settingsFragment, this.target);
                return;
            case 15:
                SettingsFragment.onApplyM2(settingsFragment, this.target);
                return;
            case 16:
                SettingsFragment.onApplyU1(settingsFragment, this.target);
                return;
            case 17:
                SettingsFragment.onApplyV1(settingsFragment, this.target);
                return;
            case 18:
                SettingsFragment.onToggleN1(settingsFragment, this.target);
                return;
            case 19:
                SettingsFragment.onToggleI2(settingsFragment, this.target);
                return;
            case 20:
                SettingsFragment.onApplyJ2(settingsFragment, this.target);
                return;
            case 21:
                SettingsFragment.onToggleI0(settingsFragment, this.target);
                return;
            case 22:
                SettingsFragment.onToggleL1(settingsFragment, this.target);
                return;
            case 23:
                SettingsFragment.onTogglePreferenceP2(settingsFragment, this.target);
                return;
            case 24:
                SettingsFragment.onToggleM1(settingsFragment, this.target);
                return;
            case 25:
                SettingsFragment.onToggleD2(settingsFragment, this.target);
                return;
            case 26:
                SettingsFragment.onToggleE2(settingsFragment, this.target);
                return;
            case 27:
                SettingsFragment.onApplyB2(settingsFragment, this.target);
                return;
            case 28:
                SettingsFragment.onApplyY1(settingsFragment, this.target);
                return;
            // Variant 29 and any out-of-range value end up here.
            default:
                SettingsFragment.onApplyZ1(settingsFragment, this.target);
                return;
        }
    }
}
