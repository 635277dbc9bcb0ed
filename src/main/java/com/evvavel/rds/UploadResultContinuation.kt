/*
 * Continues the cloud function calls of a run file upload, chosen by mode. In mode 0 a "result" of
 * "ok" goes on to activity.uploadGeoStampedRun(file). Any other result, or a failed task, shows a
 * snackbar whose retry is a FileActionListener with mode 1 or 2. Any other mode reads a signed URL
 * from "surl" and PUTs the file there, with retry mode 3 if the call failed. The data is cast to a
 * map of strings, so a reply of another shape throws.
 */
package com.evvavel.rds

import androidx.core.content.ContextCompat
import android.view.View
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult
import java.io.File
import com.google.android.material.snackbar.Snackbar

class UploadResultContinuation(private val activity: MainActivity, private val file: File, private val view: View, private val mode: Int): Continuation<Any?, Any>{
    override fun then(task: Task<Any?>): Any {
        if(mode == 0) {
            if (task.isSuccessful) {
                // A null result gives null data, and the cast to Map then throws, so a successful
                // task must carry a map.
                val result = task.result as HttpsCallableResult?
                val res= (result?.data as Map<String, String>)["result"].toString()
                // A missing key gives the string "null" from toString. That is not "ok", so it is
                // shown as "Upload Error null.".
                if (res == "ok") {
                    activity.uploadGeoStampedRun(file)
                } else {
                    val snack = Snackbar.make(
                        view,
                        "Upload Error $res.",
                        Snackbar.LENGTH_LONG
                    )
                    snack.setBackgroundTint(
                        ContextCompat.getColor(
                            activity.applicationContext,
                            R.color.dark_cerulean
                        )
                    )
                    snack.setTextColor(
                        ContextCompat.getColor(
                            activity.applicationContext,
                            R.color.white
                        )
                    )
                    snack.setAction("TRY AGAIN", FileActionListener(activity, file, 1))
                    snack.show()
                }
            } else {
                val snack = Snackbar.make(
                    view,
                    "Connection error while uploading the file.",
                    Snackbar.LENGTH_LONG
                )
                snack.setBackgroundTint(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.dark_cerulean
                    )
                )
                snack.setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.white
                    )
                )
                snack.setAction("TRY AGAIN", FileActionListener(activity, file, 2))
                snack.show()
            }
        } else {
            if(task.isSuccessful){
                val result = task.result as HttpsCallableResult?
                val url = (result?.data as Map<String, String>)["surl"].toString()
                val uiThreadTask = UiThreadTask(view, activity, file)
                val resultCallback = ResultCallback(activity, view, file, 0)
                // putRunFile returns at once and runs the PUT on OkHttp's own thread. The outcome
                // reaches the screen only through resultCallback and uiThreadTask.
                putRunFile(url, file, uploadFileToSignedUrlCallback(resultCallback,uiThreadTask))
            } else {
                // The signed URL could not be fetched. This snackbar uses the cerulean tint rather
                // than the dark_cerulean of mode 0.
                val snack = Snackbar.make(view, "ERROR IN THE UPLOAD", Snackbar.LENGTH_LONG)
                snack.setAction("TRY AGAIN", FileActionListener(activity, file, 3))
                snack.setBackgroundTint(ContextCompat.getColor(activity.applicationContext, R.color.cerulean))
                snack.setTextColor(ContextCompat.getColor(activity.applicationContext, R.color.white))
                snack.show()
            }
        }
        // Every branch returns Unit, so a task chained on this continuation gets no data from it.
        return Unit
    }
}
