/*
 * Click listener for the roadbook library screen, picked by variant: 0 forwards the clicked view
 * to onRefreshClicked, 1 opens the country menu, and any other value fetches an account task and
 * attaches result callbacks.
 */
package com.evvavel.rds;

import android.view.View;

import com.google.android.gms.tasks.Task;

public final class RoadbookLibraryClickListener implements View.OnClickListener {
    public final int variant;
    public final RoadbookLibrary library;

    public RoadbookLibraryClickListener(RoadbookLibrary roadbookLibrary, int variant) {
        this.variant = variant;
        this.library = roadbookLibrary;
    }

    @Override
    public final void onClick(View view) {
        RoadbookLibrary roadbookLibrary = this.library;
        switch (this.variant) {
            case 0:
                RoadbookLibrary.onRefreshClicked(roadbookLibrary, view);
                return;
            case 1:
                RoadbookLibrary.showCountryMenu(roadbookLibrary);
                return;
            default:
                // The click returns as soon as the listeners are attached; the account callback or
                // FailureListener runs later, when the task completes.
                Task task = roadbookLibrary.fetchAccountTask();
                AccountCallback accountCallback = new AccountCallback(roadbookLibrary, 2);
                // Success goes to the account callback, and failure
                // goes to FailureListener variant 0.
                task.addOnSuccessListener(accountCallback::invoke).addOnFailureListener(new FailureListener(roadbookLibrary, 0));
                return;
        }
    }
}
