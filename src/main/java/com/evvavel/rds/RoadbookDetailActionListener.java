/*
 * Maps a click to one of four RoadbookDetail actions picked by mode. Modes 0 to 2 go to three
 * static button handlers, and any other mode calls refresh(true). The clicked view is ignored, and
 * only the stored detail is acted on.
 */
package com.evvavel.rds;

import android.view.View;

public final class RoadbookDetailActionListener implements View.OnClickListener {

    public final int mode;
    public final RoadbookDetail detail;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RoadbookDetail roadbookDetail = this.detail;
        switch (this.mode) {
            case 0:
                RoadbookDetail.onPrimaryButtonClick(roadbookDetail);
                return;
            case 1:
                RoadbookDetail.onSecondaryButtonClick(roadbookDetail);
                return;
            case 2:
                RoadbookDetail.onTertiaryButtonClick(roadbookDetail);
                return;
            default:
                // Any mode outside 0 to 2, not just 3, lands here and refreshes with true.
                roadbookDetail.refresh(true);
                return;
        }
    }

    public RoadbookDetailActionListener(RoadbookDetail roadbookDetail, int mode) {
        this.mode = mode;
        this.detail = roadbookDetail;
    }
}
