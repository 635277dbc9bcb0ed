/*
 * Handles a Firebase callable result by reading its "url" entry and downloading that url into file
 * through dataSource.downloadFileSimple.
 */
package com.evvavel.rds.data

import com.google.firebase.functions.HttpsCallableResult
import java.io.File

class DownloadUrlHandler(
    val dataSource: DataSource,
    val file: File,
    val mode: Int
) : ((HttpsCallableResult) -> Unit) {

    override fun invoke(result: HttpsCallableResult) {
        // Mode 0 downloads even an empty url, while other modes skip it; each branch passes its
        // own 0 or 1 to FileDeleteCallback.
        if (mode == 0) {
            val url = (result.data as Map<*, *>)["url"] as String
            dataSource.downloadFileSimple(url, file, FileDeleteCallback(file, 0))
        } else {
            // Download only when an url was returned
            var url = (result.data as Map<*, *>)["url"] as String
            if (url != "") {
                dataSource.downloadFileSimple(url, file, FileDeleteCallback(file, 1))
            }
        }
    }
}
