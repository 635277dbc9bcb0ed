/*
 * Holds a private progress bar, message and progress value, and has no methods.
 */
package com.evvavel.rds.util

import android.widget.ProgressBar

class LoadingProgress {
    private var view: ProgressBar? = null
    private var message: String? = null
    private var progress = 0.0
}
