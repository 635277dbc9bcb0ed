/*
 * Sends a waypoint's validation to the relayToRDS callable cloud function. The payload carries the
 * signed-in user's uid and email, the roadbook's organizer, event and id, and the waypoint's
 * number, type, timestamp and force-open counter. The returned task continues with
 * relayContinuation, which gets the retry flag and this scope.
 */
package com.evvavel.rds

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope

/**
 * actual relaying to the organizer; will call a cloud function
 */
fun CoroutineScope.relayRequest(
    activity: MainActivity,
    wpt: RoadbookWaypoint,
    retry: Boolean,
): Task<*> {
    // Both user fields are null when no one is signed in.
    val data = hashMapOf(
        "geoStamp" to Firebase.auth.currentUser?.uid,
        "email" to Firebase.auth.currentUser?.email,
        "orga" to activity.roadbook.organizerUid,
        "event" to activity.roadbook.event,
        "roadbook" to activity.roadbook.id,
        "wpId" to wpt.number,
        "wpType" to wpt.type,
        "wpTs" to wpt.validationTs,
        "forceOpenCounter" to wpt.forceOpenCounter,
    )

    return activity.getFunctions().getHttpsCallable("relayToRDS").call(data).continueWith(
        relayContinuation(wpt, retry, activity, this)
    )
}
