package com.evvavel.rds

import android.view.View
import com.google.android.gms.tasks.Continuation
import com.google.firebase.functions.HttpsCallableResult
import java.io.File

// Coroutine body for MainActivity.uploadRunResults.
// The run's results go to the organiser as the detail screen sends them (uploadUserRun, penalties by
// result type); UploadResultContinuation mode 0 sends the run file itself on "ok".
internal suspend fun MainActivity.uploadRunResultsBody(file: File) {
    val penalties = HashMap<Any?, Any?>()
    // Penalties are keyed by result type, so if a type appears twice only its last value is sent.
    getRoadbookResults().forEach { penalties[it.type] = it.value }
    val data = hashMapOf(
        "geoStamp" to theUserId,
        "rbId" to roadbook.id,
        "orgId" to roadbook.organizerUid,
        "eventId" to roadbook.event,
        "gpx" to "",
        "penalties" to penalties
    )
    // The cast only satisfies continueWith's parameter types. Type arguments are not checked at
    // run time.
    @Suppress("UNCHECKED_CAST")
    val continuation = UploadResultContinuation(this, file, findViewById<View>(R.id.main), 0) as Continuation<HttpsCallableResult, Any>
    // This returns as soon as the call is queued. The answer is handled in the continuation, not
    // here.
    getFunctions().getHttpsCallable("uploadUserRun").call(data).continueWith(continuation)
}
