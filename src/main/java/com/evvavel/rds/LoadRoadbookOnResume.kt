/*
 * Does the same lookup as loadRoadbook, but synchronously on the calling thread.
 */
package com.evvavel.rds

fun RoadbookDetail.loadRoadbookOnResume() {
    config.getDatabase(applicationContext).localRoadbookDao().findByIdAndUserUid(readRoadbookId()!!, readUserId()!!)?.apply {
        rb = Roadbook(this, "")
    } ?: finish()
}
