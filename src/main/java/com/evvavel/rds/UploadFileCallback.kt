package com.evvavel.rds

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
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
        // A response that is not successful reports its code as the failure detail.
        if (response.isSuccessful) {
            onSuccess()
        } else {
            onError("Failed to upload file: ${response.code}")
        }
    }
}

/**
 * The PUT's outcome: a failure's text to resultCallback (ResultCallback mode 0), success to
 * uiThreadTask.
 */
internal fun uploadFileToSignedUrlCallback(resultCallback: ResultCallback, uiThreadTask: UiThreadTask): Callback =
    UploadFileCallback(onError = { resultCallback(it) }, onSuccess = { uiThreadTask.invoke() })
