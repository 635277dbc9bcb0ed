/*
 * Kotlin callback that bundles a RoadbookDetail, a file and two untyped arguments whose types
 * depend on the variant. Variant 0 runs performDownload on the calling thread, with target as a
 * String and extra as a Handler. Any other variant posts showResultsSaved to the UI thread, with
 * target as a View and extra as a Button.
 */
package com.evvavel.rds;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RoadbookDownloadAction implements Function0<Unit> {
    public final int variant;
    public final Object target;
    public final RoadbookDetail detail;
    public final Object extra;
    public final File file;

    /**
     * Argument types that do not match the variant go unnoticed here and surface as
     * ClassCastException only when the action runs.
     */
    public RoadbookDownloadAction(RoadbookDetail roadbookDetail, Object target, File file, Object extra, int variant) {
        this.variant = variant;
        this.detail = roadbookDetail;
        this.target = target;
        this.file = file;
        this.extra = extra;
    }

    @Override
    public final Unit invoke() {
        Unit noValue = Unit.INSTANCE;
        int variant = this.variant;
        Object target = this.target;
        RoadbookDetail roadbookDetail = this.detail;
        File file = this.file;
        Object extra = this.extra;
        switch (variant) {
            case 0:
                RoadbookDetail.performDownload(roadbookDetail, (String) target, file, (Handler) extra);
                break;
            default:
                roadbookDetail.runOnUiThread(() -> roadbookDetail.showResultsSaved((View) target, file, (Button) extra));
                break;
        }
        // Returns Unit whichever branch ran.
        return noValue;
    }
}
