/*
 * Continues a relayToRDS cloud function call for one waypoint. A failed call is only logged, and a
 * reply whose data is exactly "OK" marks the waypoint relayed. When relayAll is set, that success
 * launches relayWaypoint in the given scope for each waypoint from the activity that is still not
 * relayed, so one good reply retries the backlog.
 */
package com.evvavel.rds

import android.util.Log
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RelayContinuation(private val waypoint: RoadbookWaypoint, private val relayAll: Boolean, private val activity: MainActivity, private val scope: CoroutineScope): Continuation<HttpsCallableResult, Any>{
    override fun then(task: Task<HttpsCallableResult>): Any {
        if(!task.isSuccessful){
            return Log.d("TP-NORTHWIND", "Cant relay information to RDS")
        }
        Log.d("TP-NORTHWIND", ">> RELAYED WP${waypoint.number}: ${task.result.data}")
        // Any other data, null included, leaves relayed false, so the waypoint stays eligible for
        // a later relay pass.
        if( task.result.data == "OK") {
            waypoint.relayed = true

            // Relay every waypoint that has not been relayed yet.
            if (relayAll) {
                val points = activity.getWaypoints()
                for (otherRbWp in points){
                    if (!otherRbWp.relayed) {
                        scope.launch { relayWaypoint(activity, otherRbWp) }
                    }
                }
            }
        }
        return Unit
    }
}

/** The continuation relayRequest hands its relayToRDS call to. */
fun relayContinuation(wpt: RoadbookWaypoint, retry: Boolean, activity: MainActivity, scope: CoroutineScope) =
    RelayContinuation(wpt, retry, activity, scope)
