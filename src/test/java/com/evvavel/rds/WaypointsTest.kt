/*
 * Drives the reader screen, MainActivity, under Robolectric. It is opened through TestSupport with
 * fine location granted, then fed simulated GPS fixes, key broadcasts and clicks. The tests then
 * check its waypoint state, the results stored in Room and the relay documents in the Firestore
 * instance's documents map. The tests share the seconds counter, so each fix is one second later
 * than the one before. The main looper is idled after every fix or key, so the activity's handlers
 * have run before the assertions.
 */
package com.evvavel.rds

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The reader over Serra Loop: waypoints 1 DSS, 2 WPV, 3 DZ (50 km/h), 4 FZ, 5 WPM, 6 checkpoint, 7 ASS; over Coast Run,
 *  live tracking (every 10 s). */
@RunWith(RobolectricTestRunner::class)
class WaypointsTest {
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by openReader from the activity; relay document keys include it.
     */
    private var uid = ""
    /**
     * The time offset of the latest fix. It goes up by one for each fix, so time and
     * elapsedRealtimeNanos keep increasing within a test.
     */
    private var seconds = 0L

    private fun openReader(rbId: String = "rb-serra-loop"): MainActivity {
        // Granted before TestSupport builds the activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = TestSupport.openReader(rbId).get()
        uid = activity.theUserId
        return activity
    }

    /** A GPS fix a second after the last one, then two seconds for a validated waypoint's blink to end. */
    private fun fix(latitude: Double, longitude: Double, kmh: Double = 40.0) {
        seconds++
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            // Location speed is in metres per second: the default 40 km/h is about 11.1 m/s, and
            // 72 km/h is 20 m/s.
            speed = (kmh / 3.6).toFloat()
            time = System.currentTimeMillis() + seconds * 1000
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + seconds * 1_000_000_000
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * Runs the DAO query on the IO dispatcher and blocks the test thread until it returns; it
     * reads rb-serra-loop only.
     */
    private fun storedResults() = runBlocking(Dispatchers.IO) {
        ConfigurationManager.getConfiguration().getDatabase(app).roadbookResultDao().getByRoadbookId("rb-serra-loop")
    }

    private fun key(extra: String) {
        // The extra's name picks the key, and its value is true.
        app.sendBroadcast(Intent("evvavel.broadcast.keypress").putExtra(extra, true))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFixInsideAWaypointsRadiusValidatesItAndRelaysIt() {
        val activity = openReader()

        fix(38.798, -9.388)

        // One fix at waypoint 1 marks it found, counts one cleared waypoint and moves NextWP on to
        // number 2.
        val first = activity.waypoints[0]
        assertTrue(first.found)
        assertEquals(1, activity.clearedWP)
        assertEquals(2, activity.NextWP!!.number)
        val documents = FirebaseFirestore.getInstance().documents
        // Relaying is asynchronous, so the test waits for the flag before it reads the store.
        TestSupport.idleUntil { first.relayed }
        // Relay keys have the form Relays/<rbId>_<uid>_<waypoint number>.
        val relay = documents["Relays/rb-serra-loop_${uid}_1"]!!
        assertEquals(first.validationTs, relay["wpTs"])
        assertEquals("ev-serra", relay["event"])
        // the "OK" sends the ones not relayed yet after it
        TestSupport.idleUntil { activity.waypoints.all { it.relayed } }
        // The number of Relays documents must equal the number of waypoints.
        assertEquals(activity.waypoints.size, documents.keys.count { it.startsWith("Relays/") })
    }

    @Test
    fun liveTrackingRelaysTheLastFixUntilTurnedOff() {
        openReader("rb-coast-run")
        // Opening Coast Run shows a dialog. Its negative button is kept so the test can turn
        // tracking off later.
        val turnOff = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
        val documents = FirebaseFirestore.getInstance().documents
        val live = "Relays/rb-coast-run_${uid}_LIVE"
        try {
            fix(39.5, -8.0) // far from the roadbook's waypoints
            // Ten more seconds covers one 10 s tracking period.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(39.5, documents[live]!!["lat"])
            assertEquals(-8.0, documents[live]!!["lon"])

            turnOff.performClick()
            // Cleared after turning off, so any later write would show up as the key again.
            documents.remove(live)
            fix(39.6, -8.0)
            // Twenty seconds spans two tracking periods with no write expected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
            assertFalse(documents.containsKey(live))
        } finally {
            // the backend's store outlives the test's process
            documents.remove(live)
        }
    }

    @Test
    fun aWaypointPassedWithoutEnteringItsRadiusIsRecordedAsMissed() {
        val activity = openReader()

        fix(38.800, -9.388) // 220 m from waypoint 1: within its open radius, not its 30 m
        fix(38.810, -9.388) // out of its open radius again

        val first = activity.waypoints[0]
        // Waypoint 1 is dismissed but not found, and the run still moves on to waypoint 2.
        assertTrue(first.dismissed)
        assertFalse(first.found)
        assertEquals(2, activity.NextWP!!.number)
        TestSupport.idleUntil { storedResults().isNotEmpty() }
        // The miss is stored as a single row of type wp1 with value 1.
        assertEquals(listOf("wp1" to 1), storedResults().map { it.type to it.value })
    }

    @Test
    fun resetRouteFromTheWaypointListStartsTheRunAgain() {
        val activity = openReader()
        fix(38.800, -9.388)
        fix(38.810, -9.388) // waypoint 1 missed
        TestSupport.idleUntil { storedResults().isNotEmpty() }

        // Clicking range_tv_2 brings up the waypoint list, whose adapter holds all seven
        // waypoints.
        activity.findViewById<View>(R.id.range_tv_2).performClick()
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.wpList).adapter!!.itemCount)
        activity.findViewById<View>(R.id.wpListResetRoute).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(activity.waypoints[0].dismissed)
        assertEquals(1, activity.NextWP!!.number)
        // The stored results are removed asynchronously, so the test polls until the list is
        // empty.
        TestSupport.idleUntil { storedResults().isEmpty() }
    }

    @Test
    fun theTargetingPanelStepsToTheNextWaypointAndClosesWhenIdle() {
        val activity = openReader()

        // A long right press opens the targeting panel, and lock_toggle then moves the target to
        // the next waypoint.
        key("right_press_long")
        assertTrue(activity.isTargetingOpen)
        key("lock_toggle")

        assertEquals(2, activity.NextWP!!.number)
        assertEquals("2", activity.findViewById<TextView>(R.id.fragTarting_tvWptNumber).text.toString())
        // range_tv_2 shows the target's type code and number.
        assertEquals("WPV 2", activity.findViewById<TextView>(R.id.range_tv_2).text.toString())
        // the panel's idle time is measured on the wall clock
        Thread.sleep(3000)
        // Both clocks have to move: the sleep advances wall time, and this call runs the looper
        // tasks due within 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(activity.isTargetingOpen)
    }

    @Test
    fun aFixOverTheLimitInASpeedZoneCountsAPenalty() {
        val activity = openReader()
        // These fixes move the run forward so that waypoint 3 is reached in order.
        fix(38.798, -9.388)
        fix(38.8172, -9.3598)
        fix(38.8245, -9.3471) // waypoint 3 starts the 50 km/h zone
        assertTrue(activity.isInSpeedZone)
        assertEquals(0, activity.speedPenalties)

        // 72 km/h inside the 50 km/h zone counts one penalty.
        fix(38.8270, -9.3430, kmh = 72.0)

        assertEquals(1, activity.speedPenalties)
        assertEquals("50", activity.findViewById<TextView>(R.id.tvSpeedLimit).text.toString())
    }

    @Test
    fun theChronoRunsAndStops() {
        val activity = openReader()
        val chrono = activity.findViewById<TextView>(R.id.tvChrono)

        // The first click starts the chrono.
        chrono.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.chrono.isRunning())
        assertNotEquals("00:00:00", chrono.text.toString())
        // the DSS starts the count again while it runs: one second a second still
        fix(38.798, -9.388)
        // The DSS fix restarts the count, and the fix's 2 s of idling brings it to 00:00:02.
        assertEquals("00:00:02", chrono.text.toString())
        val shown = chrono.text.toString()

        // A second click stops it, and the text it showed stays unchanged while the looper runs
        // on.
        chrono.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(activity.chrono.isRunning())
        assertEquals(shown, chrono.text.toString())
    }
}
