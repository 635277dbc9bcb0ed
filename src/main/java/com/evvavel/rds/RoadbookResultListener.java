package com.evvavel.rds;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Variant 0 expects a sign-in result and any other value expects an ActivityResult; a result of the
 * wrong type throws ClassCastException.
 */
public final class RoadbookResultListener implements ActivityResultCallback<Object> {
    public final int variant;
    public final RoadbookLibrary library;

    public RoadbookResultListener(RoadbookLibrary roadbookLibrary, int variant) {
        this.variant = variant;
        this.library = roadbookLibrary;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.variant) {
            case 0:
                RoadbookLibrary.handleSignInResult(this.library, (FirebaseAuthUIAuthenticationResult) result);
                return;
            default:
                RoadbookLibrary.checkForAppUpdateFromResult(this.library, (ActivityResult) result);
                return;
        }
    }
}
