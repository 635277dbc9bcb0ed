package com.evvavel.rds;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final View view;

    public SystemUiVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // re-applies the immersive flags once the fullscreen bit has been cleared
        if ((visibility & 4) == 0) {
            // 5894 combines the stable, hide-navigation, fullscreen and immersive-sticky flags.
            this.view.setSystemUiVisibility(5894);
        }
    }
}
