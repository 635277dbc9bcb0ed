package com.evvavel.rds;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback that hops back to the main thread to act on the root view and run file.
 */
public final class UiThreadTask implements Function0<Unit> {

    public final MainActivity activity;
    public final View rootView;
    public final File runFile;

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        File runFile = this.runFile;
        View view = this.rootView;
        MainActivity mainActivity = this.activity;
        // runOnUiThread runs this at once when already on the main thread, otherwise it is posted.
        // The run is with the organiser: its file is done with, and the rider is told.
        mainActivity.runOnUiThread(() -> {
            runFile.delete();
            Snackbar snackbar = Snackbar.make(view, "THANKS, RESULTS SAVED!", Snackbar.LENGTH_LONG);
            snackbar.setBackgroundTint(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.white));
            snackbar.setTextColor(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.green_muted));
            snackbar.show();
        });
        // Returns the shared unit value, since the result carries no data.
        return Unit.INSTANCE;
    }

    public UiThreadTask(View view, MainActivity mainActivity, File file) {
        this.activity = mainActivity;
        this.rootView = view;
        this.runFile = file;
    }
}
