/*
 * Shows download progress on a button. Messages handled on the given looper carry done and total
 * counts, which become either a percentage label or an unpacking label.
 */
package com.evvavel.rds

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button

internal class DownloadProgressHandler(private val btn: Button, looper: Looper): Handler(looper) {
    @SuppressLint("SetTextI18n")
    override fun handleMessage(msg: Message) {
        val (pDone, pSize) = msg.obj as Pair<Long, Long>
        // Clamped below at 0; anything above 100 means the download is done and unpacking started
        val progress = ((pDone * 100.0 / pSize).takeUnless { it <= 0.0 } ?: 0.0).takeUnless { it > 100.0 }
        if (progress == null) {
            btn.text = "UNPACKING.."
        } else {
            btn.text = String.format("DOWNLOADING: %.0f%%", progress)
        }
    }
}

/**
 * Callers get the instance typed only as a plain Handler.
 */
internal fun downloadHandler(btn: Button, looper: Looper): Handler = DownloadProgressHandler(btn, looper)
