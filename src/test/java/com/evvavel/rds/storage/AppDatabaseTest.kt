/*
 * Runs the AppDatabase DAOs against a Room database built in the Robolectric application context.
 * Main-thread queries are allowed, so the tests call the DAOs directly. Each test builds entities,
 * writes them, and compares what the queries return with what was written. The database is closed
 * after each test.
 */
package com.evvavel.rds.storage

import androidx.room.Room
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * A file database named rds.db. allowMainThreadQueries lets the DAO calls run on the test
     * thread.
     */
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication().applicationContext, AppDatabase::class.java, "rds.db")
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * Only id, user, status and name vary; every other field is fixed, so two rows built alike
     * compare equal.
     */
    private fun roadbook(id: String, userUid: String, status: String, name: String = "Rally $id") = LocalRoadbook(
        id, userUid, name, "$id.gpx", 1000L, 2000L, "banner/$id", 3, true, "moto", "ES", "120", "Huesca",
        "Jaca", "Ainsa", "42.5", "-0.5", "42.4", "0.1", "sand", "10", "rock", "20", "mud", "30", "2024-05-01",
        "desc", "3", "4", "5", "12", "2", "spring", "40", "meta/$id", "none", "org1", true, "ev1", true, 60,
        10L, 20L, status, true, false, 90, true, "+34", 7, "sku1", 48, 9.5, 0L, "[]", false,
    )

    @Test
    fun roadbooksSavedForAUserComeBackByUserAndByIdAndUser() {
        val dao = db.localRoadbookDao()
        val mine = roadbook("rb1", "u1", "Public")
        val mineToo = roadbook("rb2", "u1", "Private")
        // rb1 is also saved for u2, and that row must not appear in u1's results.
        dao.insert(mine, mineToo, roadbook("rb1", "u2", "Public"))

        assertEquals(listOf(mine, mineToo), dao.findAllByUserUid("u1").sortedBy { it.id })
        assertEquals(mineToo, dao.findByIdAndUserUid("rb2", "u1"))
        // Both id and user must match: rb2 was saved only for u1, so the lookup for u2 returns
        // null.
        assertNull(dao.findByIdAndUserUid("rb2", "u2"))
        // offline, the library lists only the user's Public roadbooks
        assertEquals(listOf(mine), dao.findAllByOrganizerUid("u1"))
    }

    @Test
    fun insertThenUpdateChangesTheRow() {
        val dao = db.localRoadbookDao()
        // Updating a row that does not exist changes nothing and does not insert one.
        dao.update(roadbook("rb1", "u1", "Public"))
        assertNull(dao.findByIdAndUserUid("rb1", "u1"))
        dao.insert(roadbook("rb1", "u1", "Public"))
        dao.update(roadbook("rb1", "u1", "Public", name = "Renamed"))

        // Exactly one row, now carrying the new name: the update changed the inserted row.
        assertEquals(listOf("Renamed"), dao.findAllByUserUid("u1").map { it.name })
    }

    @Test
    fun resultsAndTrackPointsAreStoredReadAndDeletedByRoadbook() {
        val results = db.roadbookResultDao()
        // Two results for different roadbooks, so a delete for one can be checked against the
        // other.
        results.insertAll(listOf(RoadbookResult(roadbookId = "rb1", type = "wp3", value = 1), RoadbookResult(roadbookId = "rb2", type = "wp1", value = 0)))
        val track = db.trackRecordingDao()
        // Both points use id 0, and Room assigns ids in insert order, so the 20L point gets 1 and
        // the 10L point gets 2.
        track.insertAll(listOf(TrackRecording(0, "rb1", 42.2, 0.2, 20L, 510.0, 61, 1.5, 90), TrackRecording(0, "rb1", 42.1, 0.1, 10L, 500.0, 60, 1.0, 90)))

        assertEquals(listOf(Triple("rb1", "wp3", 1)), results.getByRoadbookId("rb1").map { Triple(it.roadbookId, it.type, it.value) })
        // getByRbId returns the second-inserted point first, so its order is neither insert order
        // nor id order.
        assertEquals(listOf(TrackRecording(2, "rb1", 42.1, 0.1, 10L, 500.0, 60, 1.0, 90), TrackRecording(1, "rb1", 42.2, 0.2, 20L, 510.0, 61, 1.5, 90)), track.getByRbId("rb1"))

        results.deleteByRoadbookId("rb1")
        track.deleteByRbId("rb1")
        assertEquals(emptyList<RoadbookResult>(), results.getByRoadbookId("rb1"))
        // Deleting rb1 leaves rb2's result in place.
        assertEquals(1, results.getByRoadbookId("rb2").size)
        assertEquals(emptyList<TrackRecording>(), track.getByRbId("rb1"))
    }

    @Test
    fun persistedStateSavesAndLoads() {
        val dao = db.roadbookDataDao()
        val state = RoadbookData("rb1", 4, 12.5, 3.25, 60000L, true, 2, "[ss]", "[wp]", 7, 120, true, 50, "[3]", "[t]",
            1, 0, 300L, 1000L, 2000L, false, "{h}", 5, true, 900L, 14.5)
        dao.save(state)

        assertEquals(state, dao.getById("rb1"))
        // An id that was never saved reads back as null.
        assertNull(dao.getById("rb2"))
    }
}
