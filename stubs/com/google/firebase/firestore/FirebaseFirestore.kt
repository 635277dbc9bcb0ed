/*
 * Stand-in for Cloud Firestore (firebase-firestore is not served here; it is a server): a small in-memory document
 * store with collection(..).document(..), set and the document snapshot listener. Listeners get the current
 * snapshot when added and again on each change of the document's data, on the main looper as on a device.
 * The local backend (localbackend.Backend) writes into it, e.g. the sessions registerSession records.
 */
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseFirestore private constructor() {
    internal val documents = HashMap<String, Map<*, *>>()
    internal val listeners = HashMap<String, MutableList<EventListener<DocumentSnapshot>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    /** Replaces the document's data. */
    fun set(data: Any): Task<Void> {
        // Only a Map is accepted; any other object throws ClassCastException here, though
        // Firestore maps an object's fields.
        val fields = HashMap(data as Map<*, *>)
        synchronized(firestore) {
            val changed = firestore.documents.put(path, fields) != fields
            if (changed) firestore.listeners[path]?.toList()?.forEach { notify(it) }
        }
        return Tasks.forResult(null)
    }

    /** Only data changes are delivered: the store has no cache or pending writes whose metadata could change. */
    fun addSnapshotListener(
        metadataChanges: MetadataChanges,
        listener: EventListener<DocumentSnapshot>
    ): ListenerRegistration {
        synchronized(firestore) {
            firestore.listeners.getOrPut(path) { ArrayList() }.add(listener)
            notify(listener)
        }
        return ListenerRegistration { synchronized(firestore) { firestore.listeners[path]?.remove(listener) } }
    }

    private fun notify(listener: EventListener<DocumentSnapshot>) {
        val snapshot = DocumentSnapshot(firestore.documents[path])
        Handler(Looper.getMainLooper()).post {
            if (synchronized(firestore) { firestore.listeners[path]?.contains(listener) == true }) {
                listener.onEvent(snapshot, null)
            }
        }
    }
}

class DocumentSnapshot internal constructor(private val data: Map<*, *>?) {
    fun exists(): Boolean = data != null

    fun getString(field: String): String? = data?.get(field) as String?
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

enum class MetadataChanges { INCLUDE, EXCLUDE }

class FirebaseFirestoreException(message: String) : FirebaseException(message)
