/*
 * Passes only the file's name, not its path, to ds_ort.loadFile.
 */
package com.evvavel.rds

import java.io.File

internal fun MainActivity.loadRoadbookFile(destFile: File) {
    ds_ort.loadFile(destFile.name)
}
