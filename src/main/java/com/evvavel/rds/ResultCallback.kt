/*
 * A callback whose three untyped parameters are cast according to mode. Mode 0 posts the upload
 * error string in a snackbar with a retry. Mode 1 treats an empty string as a refusal and closes
 * the RoadbookDetail; otherwise it starts a download thread with the string. Any other mode passes
 * the callable result to DataSource.updateDatabase. Parameters of the wrong type for the mode
 * throw ClassCastException.
 */
package com.evvavel.rds

import android.view.View
import android.os.Looper
import android.widget.Button
import com.google.firebase.functions.HttpsCallableResult
import com.evvavel.rds.data.DataSource
import java.io.File
import com.google.android.material.snackbar.Snackbar
import kotlin.concurrent.thread

class ResultCallback(private val param: Any, private val param2: Any, private val param3: Any, private val mode: Int): (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if(mode == 0){
            result as String
            val activity = param as MainActivity
            val view = param2 as View
            val file = param3 as File
            // The upload's error, with the upload offered again (FileActionListener mode 0: the
            // signed URL asked for anew).
            val function = Runnable {
                val snack = Snackbar.make(view, result, Snackbar.LENGTH_LONG)
                snack.setAction("TRY AGAIN", FileActionListener(activity, file, 0))
                snack.show()
            }
            // The callback is reached from the upload's network thread, so the snackbar has to be
            // posted to the UI thread.
            activity.runOnUiThread(function)
        } else if(mode == 1){
            result as String
            if(result == ""){
                val view = (param as RoadbookDetail).findViewById<View>(R.id.roadbookDetail)
                val snack = Snackbar.make(view, "Unauthorized", Snackbar.LENGTH_LONG)
                snack.show()
                (param as RoadbookDetail).closeDetail()
            } else {
                // The button label changes here, before the download thread starts. The handler
                // gets the main looper so that messages from that thread are handled on the UI
                // thread.
                val downloadButtonText = (param as RoadbookDetail).getString(R.string.download_unit_and_configure)
                (param2 as Button).text = downloadButtonText
                val mainLooper = Looper.getMainLooper()
                val handler = downloadHandler(param2, mainLooper)
                val downloadGpxUnit = RoadbookDownloadAction(param, result, param3 as File, handler, 0)
                val downloadThread = thread(start = false) { downloadGpxUnit() }
                downloadThread.start()
            }
        } else {
            result as HttpsCallableResult
            val rb = param2 as RoadbookCallback
            val roadbookId = param3 as String
            val dataSource = param as DataSource
            dataSource.updateDatabase(rb, roadbookId, result)
        }
    }
}
