/*
 * On a click, passes the stored run file to one of two MainActivity upload methods according to
 * mode. Modes 1 and 2 both call uploadRunResults, while mode 0 and any other value call
 * uploadGeoStampedRun. The clicked view is not used.
 */
package com.evvavel.rds;

import android.view.View;

import java.io.File;

public final class FileActionListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final File file;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        File runFile = this.file;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                mainActivity.uploadGeoStampedRun(runFile);
                return;
            }
            case 1: {
                mainActivity.uploadRunResults(runFile);
                return;
            }
            case 2: {
                mainActivity.uploadRunResults(runFile);
                return;
            }
            default: {
                mainActivity.uploadGeoStampedRun(runFile);
                return;
            }
        }
    }

    /**
     * The constructor stores the file as given, so a null file reaches the upload method
     * unchanged.
     */
    public FileActionListener(MainActivity mainActivity, File file, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.file = file;
    }
}
