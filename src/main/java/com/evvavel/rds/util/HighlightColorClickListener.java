/*
 * Forwards a click to one of five HighlightFragment color handlers chosen by mode. Mode 0 maps to
 * onColor6Selected, modes 1 to 3 map to onColor1Selected through onColor3Selected, and any other
 * mode maps to onColor5Selected. The mode number and handler number therefore differ for mode 0
 * and for the default.
 */
package com.evvavel.rds.util;

import android.view.View;

public final class HighlightColorClickListener implements View.OnClickListener {

    public final int mode;
    public final View targetView;
    public final HighlightFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each handler receives the view stored at construction, not the onClick argument, and the
        // two may be different views.
        View it = this.targetView;
        HighlightFragment highlightFragment = this.fragment;
        switch (this.mode) {
            case 0:
                HighlightFragment.onColor6Selected(highlightFragment, it);
                return;
            case 1:
                HighlightFragment.onColor1Selected(highlightFragment, it);
                return;
            case 2:
                HighlightFragment.onColor2Selected(highlightFragment, it);
                return;
            case 3:
                HighlightFragment.onColor3Selected(highlightFragment, it);
                return;
            default:
                HighlightFragment.onColor5Selected(highlightFragment, it);
                return;
        }
    }

    public HighlightColorClickListener(HighlightFragment highlightFragment, View view, int mode) {
        this.mode = mode;
        this.fragment = highlightFragment;
        this.targetView = view;
    }
}
