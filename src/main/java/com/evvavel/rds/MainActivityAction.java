package com.evvavel.rds;

import functions.Action;
import values.NoValue;

/**
 * Variant selects the chrono or lexicon action; any other value toggles the chrono state.
 */
public final class MainActivityAction implements Action {
    public final int variant;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        MainActivity mainActivity = this.activity;
        switch (variant) {
            case 0:
                MainActivity.expandLexiconSheet(mainActivity);
                break;
            case 1:
                MainActivity.incrementRespectedStops(mainActivity);
                break;
            case 2:
                MainActivity.updateChronoColor(mainActivity);
                break;
            case 3:
                MainActivity.toggleChrono(mainActivity);
                break;
            default:
                MainActivity.toggleChronoState(mainActivity);
                break;
        }
        // The NoValue marker is returned whatever the variant.
        return NoValue.INSTANCE;
    }
}
