/*
 * Click listener that starts a roadbook file download from a button. Both variants do the same
 * thing: they swap the button's listener for an IgnoreClickListener, then call
 * downloadRoadbookFile with the stored file.
 */
package com.evvavel.rds;

import android.view.View;
import android.widget.Button;

import java.io.File;

public final class RoadbookFileClickListener implements View.OnClickListener {
    public final int variant;
    public final Button button;
    public final RoadbookDetail detail;
    public final File file;

    public RoadbookFileClickListener(Button button, RoadbookDetail roadbookDetail, File file, int variant) {
        this.variant = variant;
        this.button = button;
        this.detail = roadbookDetail;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        File file = this.file;
        Button button = this.button;
        RoadbookDetail roadbookDetail = this.detail;
        switch (this.variant) {
            case 0: {
                // Replacing the listener before the download call means that later taps on this
                // button reach IgnoreClickListener instead of this listener.
                button.setOnClickListener(new IgnoreClickListener());
                roadbookDetail.downloadRoadbookFile(file);
                return;
            }
            default: {
                button.setOnClickListener(new IgnoreClickListener());
                roadbookDetail.downloadRoadbookFile(file);
                return;
            }
        }
    }
}
