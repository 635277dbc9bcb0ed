/*
 * Companion to SettingsClickListener with the same shape, covering four more settings handlers:
 * the variant picks a static SettingsFragment handler, which receives the fragment and the stored
 * target view. Variants 0, 1 and 2 map to onOneDecimalPartialOdoClick, onDtwVisClick and
 * onUseBuzzerClick, and any other value selects mode six.
 */
package com.evvavel.rds;

import android.view.View;

public final class SettingsOptionClickListener implements View.OnClickListener {
    public final int variant;
    public final SettingsFragment fragment;
    public final View target;

    public SettingsOptionClickListener(SettingsFragment settingsFragment, View view, int variant) {
        this.variant = variant;
        this.fragment = settingsFragment;
        this.target = view;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        switch (this.variant) {
            case 0:
                SettingsFragment.onOneDecimalPartialOdoClick(settingsFragment, this.target);
                return;
            case 1:
                SettingsFragment.onDtwVisClick(settingsFragment, this.target);
                return;
            case 2:
                SettingsFragment.onUseBuzzerClick(settingsFragment, this.target);
                return;
            default:
                SettingsFragment.onSelectModeSix(settingsFragment, this.target);
                return;
        }
    }
}
