/*
 * On the IO dispatcher, copies the in-memory roadbook's rental end date onto the user's stored
 * record and saves it again.
 */
package com.evvavel.rds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RoadbookDetail.markRoadbookPurchased(userId: String) {
    withContext(Dispatchers.IO) {
        val dao = ConfigurationManager.getConfiguration().getDatabase(this@markRoadbookPurchased)
            .localRoadbookDao()
        // When no record exists for this id and user, nothing is inserted.
        dao.findByIdAndUserUid(rb.id, userId)
            ?.apply { rentalEndda = rb.rentalEndda }
            ?.let { dao.insert(it) }
    }
}
