/*
 * Kotlin no-argument callback that forwards to one of five static MainActivity actions, picked by
 * the variant fixed at construction: 0 calls expandLexiconSheet, 1 incrementRespectedStops, 2
 * updateChronoColor and 3 toggleChrono, each on the stored activity.
 */
package com.evvavel.rds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivityAction implements Function0<Unit> {
    public final int variant;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.activity = mainActivity;
    }

    @Override
    public final Unit invoke() {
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
            // Any variant outside 0 to 3, negative ones included, lands here, so toggleChronoState
            // is the fallback action.
            default:
                MainActivity.toggleChronoState(mainActivity);
                break;
        }
        // Unit is returned whatever the variant.
        return Unit.INSTANCE;
    }
}
