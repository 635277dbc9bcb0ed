/*
 * Stand-in for Cloud Storage for Firebase (firebase-storage is not served here; it is a server): a storage path is
 * a file of the local backend's data folder (localbackend.Backend), and getFile copies it. The Task's result is
 * the number of bytes copied.
 */
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException
import localbackend.Backend

class FirebaseStorage private constructor() {
    fun getReference(location: String): StorageReference = StorageReference(location)

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(private val path: String) {
    fun getFile(destinationFile: File): Task<Long> =
        try {
            // Copies synchronously, unlike Firebase, whose getFile downloads asynchronously.
            Tasks.forResult(Backend.file(path).inputStream().use { input -> destinationFile.outputStream().use { input.copyTo(it) } })
        } catch (e: IOException) {
            Tasks.forException(e)
        }
}
