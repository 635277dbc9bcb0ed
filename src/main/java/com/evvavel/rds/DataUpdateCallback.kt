/*
 * Acts as a single-argument callback in two modes, set by the constructor used. Kind 0 receives an
 * error message and asks a RoadbookDetail, on its UI thread, to show a retry option for an upload
 * of the file. Kind 1 receives a callable result and downloads the banner again when the server
 * copy is newer than the local file. The untyped fields owner, id and viewOrName hold different
 * types for each kind and are cast back in invoke.
 */
package com.evvavel.rds

import android.view.View
import android.widget.Button
import com.google.firebase.functions.HttpsCallableResult
import com.evvavel.rds.data.DataSource
import java.io.File
import java.time.Instant
import java.util.Date

class DataUpdateCallback : (Any?) -> Unit {
    // 0: error callback of a RoadbookDetail, 1: banner update check of a DataSource
    private val kind: Int
    private val file: File
    private val owner: Any?
    private val id: Any?
    private val viewOrName: Any?

    constructor(detail: RoadbookDetail, button: Button, view: View, file: File) {
        this.kind = 0
        this.file = file
        this.owner = detail
        this.id = button
        this.viewOrName = view
    }

    constructor(file: File, ds: DataSource, id: String, rbName: String) {
        this.kind = 1
        this.file = file
        this.owner = ds
        this.id = id
        this.viewOrName = rbName
    }

    override fun invoke(result: Any?) {
        if (this.kind != 0) {
            val data = (result as HttpsCallableResult).data
            // Instant.parse expects an ISO-8601 UTC string, so a missing or malformed "updated"
            // value throws here.
            val l = Date.from(Instant.parse((data as Map<*, *>).get("updated") as String)).time
            // Both sides are epoch milliseconds, and lastModified returns 0 for a missing file, so
            // a missing file triggers a download for any timestamp after 1970.
            if (l > this.file.lastModified()) {
                (this.owner as DataSource).downloadBanner(
                    id as String,
                    this.file,
                    this.viewOrName as String
                )
            }
        } else {
            val errorMessage = result as String
            (this.owner as RoadbookDetail).runOnUiThread {
                this.owner.showRetryUpload(
                    this.id as Button,
                    this.file,
                    this.viewOrName as View
                )
            }
        }
    }
}
