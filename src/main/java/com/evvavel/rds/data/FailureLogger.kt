/*
 * When a Firebase task fails, it logs the exception to Crashlytics and then reloads roadbooks
 * through dataSource, passing the stored callback on.
 */
package com.evvavel.rds.data

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.evvavel.rds.RoadbookCallback

class FailureLogger(
    val dataSource: DataSource,
    val loadingCallback: RoadbookCallback
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Firebase.crashlytics.log("> Error 51: $e")
        dataSource.refreshRoadbooks(loadingCallback)
    }
}
