/*
 * Stand-in for Firebase Functions (firebase-functions is not served here): the callables the app calls, answered
 * by the local backend replacement (localbackend.Backend) instead of the cloud. Results come as Tasks of the real
 * play-services-tasks, so listeners run on the main looper as on a device.
 */
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import localbackend.Backend

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        /** One local backend answers for every region. */
        @JvmStatic
        fun getInstance(regionOrCustomDomain: String): FirebaseFunctions = instance
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    fun call(): Task<HttpsCallableResult> = call(null)

    fun call(data: Any?): Task<HttpsCallableResult> =
        try {
            // The backend runs on the caller's thread, and the task is already complete when
            // returned.
            Tasks.forResult(HttpsCallableResult(Backend.call(name, data)))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}

class HttpsCallableResult internal constructor(val data: Any?)
