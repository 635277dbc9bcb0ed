package com.evvavel.rds

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/**
 * Adapts the OkHttp callback to two lambdas; both run on the OkHttp callback thread, not the main
 * thread.
 */
internal class UploadFileCallback(
    private val onError: (message: String) -> Unit,
    private val onSuccess: () -> Unit
) : Callback {

    /**
     * Network or I/O failure before any response; the exception message goes into the error text.
     */
    override fun onFailure(call: Call, e: IOException) {
        onError("Failed to upload file: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        // A response that is not successful reports its code as the failure detail. The response
        // is closed once read.
        response.use {
            if (response.isSuccessful) {
                onSuccess()
            } else {
                onError("Failed to upload file: ${response.code}")
            }
        }
    }
}

/**
 * The PUT's outcome: a failure's text to resultCallback (ResultCallback mode 0), success to
 * uiThreadTask.
 */
internal fun uploadFileToSignedUrlCallback(resultCallback: ResultCallback, uiThreadTask: UiThreadTask): Callback =
    UploadFileCallback(onError = { resultCallback(it) }, onSuccess = { uiThreadTask.invoke() })

/** The run file PUT to its signed upload address (the reader's and the detail screen's upload), the outcome to callback. */
internal fun putRunFile(url: String, file: File, callback: Callback) {
    val client = OkHttpClient()
    // The file is streamed as the request body with the GPX media type.
    val requestBody = file.asRequestBody("application/gpx+xml".toMediaTypeOrNull())
    val request = Request.Builder()
        .url(url)
        .method("PUT", requestBody)
        .build()
    client.newCall(request).enqueue(callback)
}
