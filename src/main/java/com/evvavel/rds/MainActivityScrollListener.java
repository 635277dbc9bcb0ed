/*
 * Scroll listener that ignores the scroll positions entirely: any scroll change, in either
 * direction, calls MainActivity.resetConfigFlag on the stored activity.
 */
package com.evvavel.rds;

import android.view.View;

public final class MainActivityScrollListener implements View.OnScrollChangeListener {

    public final MainActivity activity;

    public MainActivityScrollListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MainActivity.resetConfigFlag(this.activity);
    }
}
