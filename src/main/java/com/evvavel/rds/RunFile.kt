package com.evvavel.rds

import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The track recorded for the roadbook, written as a GPX track to cacheDir/<roadbook id>_run: the
 * run file the uploads send (and the detail screen offers to upload).
 */
internal suspend fun MainActivity.writeRunFile(): File {
    val points = getTrackRecording()
    // The name is fixed per roadbook, so each call overwrites the previous run file for that
    // roadbook instead of adding a new one.
    val file = File(cacheDir, roadbook.id + "_run")
    // The file is written on the IO dispatcher so this blocking work stays off the caller's
    // thread.
    withContext(Dispatchers.IO) {
        file.bufferedWriter().use { out ->
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            out.write("<gpx version=\"1.1\" creator=\"RallyRoadbooks\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><trkseg>\n")
            // With no recorded points the file is still written, holding an empty trkseg.
            for (point in points) {
                // ts is in epoch milliseconds. Instant prints it as UTC ISO-8601 ending in Z, the
                // form the GPX time element takes.
                out.write("<trkpt lat=\"${point.lat}\" lon=\"${point.lon}\"><ele>${point.elevation}</ele>" +
                        "<time>${Instant.ofEpochMilli(point.ts)}</time><hdop>${point.hdop}</hdop></trkpt>\n")
            }
            out.write("</trkseg></trk>\n</gpx>\n")
        }
    }
    return file
}

/** The run file written and the recorded track cleared, so the next run starts empty. */
internal suspend fun MainActivity.stopRecording() {
    // The file must be written before the delete, because deleteRouteData clears the track this
    // file is built from.
    writeRunFile()
    deleteRouteData()
}
