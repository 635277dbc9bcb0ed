package com.evvavel.rds;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;

import activityresult.ResultCallback;
import activityresult.ResultData;

/**
 * Variant 0 expects a sign-in result and any other value expects a ResultData; a result of the
 * wrong type throws ClassCastException.
 */
public final class RoadbookResultListener implements ResultCallback {
    public final int variant;
    public final RoadbookLibrary library;

    public RoadbookResultListener(RoadbookLibrary roadbookLibrary, int variant) {
        this.variant = variant;
        this.library = roadbookLibrary;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.variant) {
            case 0:
                RoadbookLibrary.handleSignInResult(this.library, (FirebaseAuthUIAuthenticationResult) result);
                return;
            default:
                RoadbookLibrary.checkForAppUpdateFromResult(this.library, (ResultData) result);
                return;
        }
    }
}
