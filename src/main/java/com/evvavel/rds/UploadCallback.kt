package com.evvavel.rds

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadCallback(private val onError: (String) -> Unit, private val onSuccess: () -> Unit) :
    Callback {
    /**
     * Network failures arrive as an IOException, and its message is passed to the error callback.
     */
    override fun onFailure(call: Call, e: IOException) {
        onError("Failed to upload file: " + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        // A response with a non-2xx status reaches onResponse, not onFailure, so it is reported as
        // an error here. The response is closed once read.
        response.use {
            if (response.isSuccessful) onSuccess()
            else onError("Failed to upload file: " + response.code)
        }
    }
}
