/*
 * On a click, calls uploadRun on the stored RoadbookDetail with the stored file. Both switch
 * branches make the same call, so the mode value does not change what happens. Only the detail and
 * file passed to the constructor matter.
 */
package com.evvavel.rds;

import android.view.View;

import java.io.File;

public final class RoadbookDetailClickListener implements View.OnClickListener {

    public final int mode;
    public final RoadbookDetail detail;
    public final File file;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        File file = this.file;
        RoadbookDetail roadbookDetail = this.detail;
        switch (this.mode) {
            case 0: {
                roadbookDetail.uploadRun(file);
                return;
            }
            default: {
                roadbookDetail.uploadRun(file);
                return;
            }
        }
    }

    public RoadbookDetailClickListener(RoadbookDetail roadbookDetail, File file, int mode) {
        this.mode = mode;
        this.detail = roadbookDetail;
        this.file = file;
    }
}
